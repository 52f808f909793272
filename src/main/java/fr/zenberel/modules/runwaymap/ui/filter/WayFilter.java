/*
 * Holds one switchable filter: its icon and label for the list row, a mutable checked flag written
 * by the adapter's switches, and a fixed predicate that GroupFilter and FilterView apply only
 * while that flag is set.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.graphics.drawable.Drawable;

import com.google.common.base.Predicate;

import fr.zenberel.components.runwaymap.model.Way;

public class WayFilter {
  private Drawable drawable;
  private String name;
  private boolean checked;
  private Predicate<Way> predicate;

  WayFilter(Drawable drawable, String name, boolean checked, Predicate<Way> predicate) {
    this.drawable = drawable;
    this.name = name;
    this.checked = checked;
    this.predicate = predicate;
  }

  public Drawable getDrawable() {
    return drawable;
  }

  public String getName() {
    return name;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public Predicate<Way> getPredicate() {
    return predicate;
  }
}
