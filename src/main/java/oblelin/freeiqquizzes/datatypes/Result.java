/*
 * Holds a result's title, description, image link and share links.
 */
package oblelin.freeiqquizzes.datatypes;

import android.text.Spanned;

public class Result {
	public Spanned title,description;
	public String imgLink, share_fb_link,share_tw_link,share_gp_link;
}
