/*
 * Builds the URL for /v1/flipboard/updateAccountProfile from four public profile fields. The
 * fields are read when buildRequestUrl is called, so they must be assigned first.
 */
package flipboard.service;

public class Flap$UpdateAccountRequest
  extends Flap$AccountRequest
{
  public String realName;
  public String image;
  public String description;
  public String username;
  final Flap flap;
  
  public Flap$UpdateAccountRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
  }
  
  @Override
  protected final String buildRequestUrl()
  {
    return this.flap.buildUrl("/v1/flipboard/updateAccountProfile", this.user, new Object[] { "realName", this.realName, "image", this.image, "description", this.description, "username", this.username });
  }
}
