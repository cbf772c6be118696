/*
 * Plain holder for one list row: title, package name and icon, all read by GameListAdapter when
 * binding.
 */
package app.settings3;

import android.graphics.drawable.Drawable;

public final class GameItem {
  public String title;
  public String packageName;
  public Drawable icon;
}
