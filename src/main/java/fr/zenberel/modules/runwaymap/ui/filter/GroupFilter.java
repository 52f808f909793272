package fr.zenberel.modules.runwaymap.ui.filter;

import com.google.common.base.Predicate;

import fr.zenberel.components.runwaymap.model.Way;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Keeps a way if any of its checked way filters matches it, an OR over the checked filters. With
 * none checked, it keeps nothing.
 */
public class GroupFilter implements Predicate<Way> {
  private List<WayFilter> wayFilters = new ArrayList<>();
  private String name;
  private boolean checked;
  private boolean extendable;

  GroupFilter(String name, boolean extendable, boolean checked) {
    this.name = name;
    this.extendable = extendable;
    this.checked = checked;
  }

  /**
   * Predicate indiquant si le way doit être gardé
   *
   * @return true si le way doit être gardé
   */
  public boolean apply(@NullableDecl Way way) {
    for (WayFilter wayFilter : wayFilters) {
      if (wayFilter.isChecked() && wayFilter.getPredicate().apply(way)) {
        return true;
      }
    }
    return false;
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

  public boolean isExtendable() {
    return extendable;
  }

  /**
   * Retourne la liste des WayFilter associés à ce GroupFilter
   *
   * @return la liste de WayFilter qui constitue ce GroupFilter
   */
  public List<WayFilter> getWayFilters() {
    // Returns the live list. Callers add filters to it directly.
    return this.wayFilters;
  }
}
