package flipboard.activities;

/**
 * The detail view for items that keep their page when the device turns: the manifest lets it
 * handle orientation changes itself, so it is not created again.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
