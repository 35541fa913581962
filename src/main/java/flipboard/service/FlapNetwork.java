/*
 * Declares Retrofit endpoints on the flap service for magazine lists, user info, and following or
 * unfollowing users. Each method returns nothing and delivers its result asynchronously to the
 * callback it is given.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;
import flipboard.model.MagazineListResult;
import flipboard.model.UserInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FlapNetwork {
    @GET("/v1/curator/magazines/{uid}")
    void getUserMagazines(@Query("ownerid") String ownerId, Callback<MagazineListResult> callback);

    @GET("/v1/curator/contributorMagazines/{uid}")
    void getContributorMagazines(@Query("contributorid") String contributorId, Callback<MagazineListResult> callback);

    /**
     * states=user is fixed in the path, while the revisions number is added as a query parameter.
     */
    @GET("/v1/flipboard/userInfo/{uid}?states=user")
    void userInfo(@Query("revisions") int revisions, Callback<UserInfo> callback);

    /**
     * Retrofit sends the serviceUserid list as one repeated query parameter per id.
     */
    @GET("/v1/social/unfollow/{uid}")
    void unfollow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username, Callback<FlapObjectResult> callback);

    @GET("/v1/social/follow/{uid}")
    void follow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username, FollowUsageCallBack followUsageCallBack);
}
