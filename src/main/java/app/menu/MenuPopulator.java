/*
 * Shows a popup menu of backup intervals anchored to a view. It makes one item per interval, using
 * the interval's SparseArray key as the item id, and hands clicks and dismissal back to the same
 * SelectableMenuHandler.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import app.backup3.BackupInterval;

public class MenuPopulator {

   @SuppressLint("RestrictedApi")
   public void populate(View anchorView, SelectableMenuHandler menuSource){
      // A null anchor returns before the handler is touched, so no popup is created.
      if(anchorView == null){
         return;
      }
      SparseArray<BackupInterval> intervals = menuSource.getItems();
      Context context = anchorView.getContext();
      PopupMenu popupMenu = new PopupMenu(context, anchorView);
      Menu menu = popupMenu.getMenu();

      // Items are added in key order, and each item id is its key, so onMenuItemClick can find the
      // interval again with getItems().get(id).
      for(int i=0, n=intervals.size(); i < n; i++){
         int id = intervals.keyAt(i);
         BackupInterval interval = intervals.get(id);
         boolean selected = interval.isSelected();
         // Only the selected interval is made checkable, so it alone can show a check mark.
         menu.add(Menu.NONE, id, Menu.NONE, interval.getLabel()).setCheckable(selected).setChecked(selected);
      }

      popupMenu.show();
      popupMenu.setOnMenuItemClickListener(menuSource);
      popupMenu.setOnDismissListener(menuSource);

      // This helper wraps the same menu through the restricted MenuBuilder type, which is why the
      // method suppresses RestrictedApi.
      MenuPopupHelper menuHelper = new MenuPopupHelper(context, (MenuBuilder) menu, anchorView);
      menuHelper.show();
   }
}
