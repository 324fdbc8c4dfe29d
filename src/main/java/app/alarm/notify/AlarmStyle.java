/*
 * Supplies icon drawables, colors and a picker theme value. Subclasses restyle by overriding
 * single getters.
 */
package app.alarm.notify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.alarm.res.DrawableIds;
import app.util.ViewUtils;

/**
 * Default look: black background, white text, theme 0 and every icon tinted dark gray. Each icon
 * getter reads getTintColor, so overriding that one method retints all six icons.
 */
public class AlarmStyle {

  /**
   * Each icon getter tints a drawable from DrawableIds through ViewUtils and calls getTintColor on
   * every call, so a subclass may vary the tint by context.
   */
  public Drawable getPrimaryIcon(Context context) {
    int tint = getTintColor(context);
    return ViewUtils.getTintedDrawable(context, DrawableIds.primaryIcon, tint);
  }

  public Drawable getSecondaryIcon(Context context) {
    int tint = getTintColor(context);
    return ViewUtils.getTintedDrawable(context, DrawableIds.secondaryIcon, tint);
  }

  public Drawable getDismissIcon(Context context) {
    int tint = getTintColor(context);
    return ViewUtils.getTintedDrawable(context, DrawableIds.dismissIcon, tint);
  }

  public Drawable getSnoozeIcon(Context context) {
    int tint = getTintColor(context);
    return ViewUtils.getTintedDrawable(context, DrawableIds.snoozeIcon, tint);
  }

  public Drawable getEditIcon(Context context) {
    int tint = getTintColor(context);
    return ViewUtils.getTintedDrawable(context, DrawableIds.editIcon, tint);
  }

  public Drawable getDeleteIcon(Context context) {
    int tint = getTintColor(context);
    return ViewUtils.getTintedDrawable(context, DrawableIds.deleteIcon, tint);
  }

  public int getBackgroundColor(Context context) {
    return Color.BLACK;
  }

  public int getTextColor(Context context) {
    return Color.WHITE;
  }

  /**
   * Returns 0 here; a subclass supplies its own theme value.
   */
  public int getPickerTheme(Context context) {
    return 0;
  }

  /**
   * Shared by all six icon getters.
   */
  public int getTintColor(Context context) {
    return Color.DKGRAY;
  }

}
