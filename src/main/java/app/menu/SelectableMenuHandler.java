/*
 * Holds the backup interval choices and tracks which one is selected. A popup click moves the
 * selection, saves the chosen interval's millis to the backup settings and calls onCheckedChanged.
 * Dismissing the popup, or calling reportSelection, passes the current selection and the enabled
 * flag to onSelectionChanged. Every path reads the intervals through getItems, which creates them
 * on first use.
 */
package app.menu;

import android.util.SparseArray;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.backup2.BackupService;
import app.backup3.BackupInterval;
import media.CollectionUtils;

public class SelectableMenuHandler implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {

   /**
    * Null or empty until getItems fills it from BackupInterval.createIntervals; setItems replaces
    * it.
    */
   protected SparseArray<BackupInterval> items;

   public void onSelectionChanged(boolean autoBackupEnabled, BackupInterval interval){
      throw new NullPointerException();
   }

   public void onCheckedChanged(boolean autoBackupEnabled, BackupInterval newlyChecked){
      throw new NullPointerException();
   }

   @Override public void onDismiss(PopupMenu popupMenu) {
      BackupInterval selectedByUser = findSelectedItem();
      onSelectionChanged(
            BackupService.getInstance().getBackupSettings().isEnabled(),
            selectedByUser
      );
   }

   /**
    * Scans in key order and the first selected interval wins, so if several are flagged, the one
    * with the lowest key is returned.
    */
   public BackupInterval findSelectedItem(){
      SparseArray<BackupInterval> list = getItems();
      BackupInterval selected = null;

      for(int i=0, n=list.size(); i < n; i++){
         BackupInterval interval = list.valueAt(i);
         if(interval.isSelected()){
            selected = interval;
            break;
         }
      }

      // Falls back to the first item when none is selected.
      if (selected == null) {
         selected = list.valueAt(0);
      }

      return selected;
   }

   public SparseArray<BackupInterval> getItems () {
      if(CollectionUtils.isEmpty(items)){
         items = BackupInterval.createIntervals();
      }
      return items;
   }

   /**
    * Sends the same report as onDismiss, but skips the callback when no interval is found.
    */
   public void reportSelection(){
      BackupInterval selectedByUser = findSelectedItem();
      if(selectedByUser != null){
         onSelectionChanged(
               BackupService.getInstance().getBackupSettings().isEnabled(),
               selectedByUser
         );
      }
   }

   public void setItems (SparseArray<BackupInterval> items) {
      this.items = items;
   }

   /**
    * Example: the interval with key 2 is selected and the user clicks key 0. Key 2 is deselected,
    * key 0 is selected, and its millis are saved. Clicking the interval that is already selected
    * changes nothing. The method always returns true, which consumes the click.
    */
   @Override public boolean onMenuItemClick(MenuItem item) {
      int id = item.getItemId();

      BackupInterval selectedByUser = findSelectedItem();
      BackupInterval checkedByUser = getItems().get(id);

      if(selectedByUser != null && checkedByUser != null && selectedByUser != checkedByUser){
         selectedByUser.setSelected(false);
         checkedByUser.setSelected(true);

         // The flag passed to configure is false only for key 0. isEnabled is read after save, so
         // onCheckedChanged sees the stored state.
         if(id == 0){
            BackupService.getInstance().getBackupSettings().configure(checkedByUser.getMillis(), false).save();
         }
         else{
            BackupService.getInstance().getBackupSettings().configure(checkedByUser.getMillis(), true).save();
         }

         onCheckedChanged(
               BackupService.getInstance().getBackupSettings().isEnabled(),
               checkedByUser
         );
      }
      return true;
   }
}
