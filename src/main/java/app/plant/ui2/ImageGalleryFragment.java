/*
 * Shows one plant's saved pictures in a swipeable pager and lets the user take, import, delete or
 * apply a picture as the plant's image. onViewCreated reads plant_id and plant_name from the
 * arguments, builds the picker and calls loadImages, which fetches the files named plantName + "_"
 * and hands them to refreshView to rebuild the pager. The images list is shared by the pager
 * adapter, the menu checks and the dialog actions. Each change to the stored pictures (capture or
 * import through onFiles, single or full delete) ends in another loadImages, so the pager always
 * shows what the store returned last.
 */
package app.plant.ui2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.billing.PictureManager;
import app.billing.AppServices;
import callback.ResultCallback;
import app.core.ServiceLocator;
import app.functional.FileResult;
import app.PlantDateUtils;
import app.permission.PermissionHelper;
import app.util.ViewUtils;

import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import media.CollectionUtils;
import media.DateFormatter;
import media.ImagePicker;
import media.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class ImageGalleryFragment extends SettingsHolder
    implements View.OnClickListener, ImagePicker.Callback {

  /**
   * Dialog kinds passed to showDialog; being final with constant initializers makes them constant
   * variables, which is what lets them serve as switch labels.
   */
  private final int dialogDelete = 1;
  private final int dialogShare = 2;
  private final int dialogImport = 3;
  private final int dialogReset = 4;

  protected ScrollingPagerIndicator pagerIndicator;
  private int plantId;
  private String plantName;
  private ImagePagerAdapter adapter;
  private TextView imageCountView;
  private ViewPager viewPager;
  private MainActivity activity;
  private Button captureButton;
  private AlertDialog.Builder dialogBuilder;
  private ImagePicker captureHelper;
  /**
   * Filled in place by loadImages rather than reassigned, so the adapter, which reads it through
   * the outer instance, sees every reload.
   */
  private final ArrayList<File> images = new ArrayList<>();
  /**
   * Bound to this fragment when the fragment is built and released in onDestroyView.
   */
  private final PermissionHelper permissionHelper =
      new PermissionHelper("android.permission.READ_EXTERNAL_STORAGE", this);

  private final PictureManager imageRepository;

  public ImageGalleryFragment() {
    super();

    // The picture store is fetched once at construction and used for every load, save and removal
    // below.
    imageRepository = ServiceLocator.get(AppServices.class).getPictureStore();
  }

  /**
   * Loads the pictures that belong to plantName: their names start with it and the "_" that
   * getFileName puts after it, so another plant whose name only begins with plantName keeps its
   * own. On success the list is swapped and the pager rebuilt. On error the error is shown and the
   * old list stays.
   */
  private void loadImages() {
    imageRepository.loadPictures(plantName + "_", new ResultCallback<List<File>>() {

      @Override
      public void onError(Throwable error) {
        ImageGalleryFragment.this.showError(error);
      }

      @Override
      public void onResult(List<File> list) {
        ImageGalleryFragment.this.images.clear();
        ImageGalleryFragment.this.images.addAll(list);
        ImageGalleryFragment.this.refreshView();
      }
    });
  }

  private void refreshView() {
    // A fresh adapter is set on every refresh instead of notifying the old one, and the indicator
    // is re-attached so its dot count follows the new adapter.
    adapter = new ImagePagerAdapter();

    viewPager.setAdapter(adapter);
    pagerIndicator.attachToPager(viewPager);

    // An empty list hides the pager and shows the count text and the centre capture button, which
    // gives an empty gallery a way to take the first picture.
    if (CollectionUtils.isNotEmpty(images)) {
      viewPager.setVisibility(View.VISIBLE);

      imageCountView.setVisibility(View.GONE);
      captureButton.setVisibility(View.GONE);
    } else {
      viewPager.setVisibility(View.GONE);

      imageCountView.setVisibility(View.VISIBLE);
      captureButton.setVisibility(View.VISIBLE);
    }
  }

  private void initCapture() {
    captureHelper =
        new ImagePicker(ServiceLocator.getInstance().getContext(), "rostok",
            this);
    captureHelper.setCopyFiles(true);
  }

  private void showDialog(final int dialogType) {
    // The page is read when the dialog opens, so the positive action works on the picture that was
    // showing then, even if the list reloads before the button is pressed.
    final int currentItem = viewPager.getCurrentItem();
    String positiveButton = null;

    dialogBuilder = new AlertDialog.Builder(activity);
    switch (dialogType) {

      case dialogDelete:
        dialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        dialogBuilder.setTitle(getResources()
            .getString(R.string.delete_file));
        dialogBuilder.setMessage(getResources()
            .getString(R.string.delete_file_message));
        positiveButton = getResources()
            .getString(R.string.delete);
        break;

      // Share sets no title, message or button text, so positiveButton stays null for this kind.
      case dialogShare:
        break;
      case dialogImport:
        dialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        dialogBuilder.setTitle(getResources()
            .getString(R.string.import_to_note));
        dialogBuilder.setMessage(getResources()
            .getString(R.string.import_to_note_message));
        positiveButton = getResources()
            .getString(R.string.ok);
        break;
      case dialogReset:
        dialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        dialogBuilder.setTitle(getResources()
            .getString(R.string.reset_image_title));
        dialogBuilder.setMessage(getResources()
            .getString(R.string.reset_image_message));
        positiveButton = getResources()
            .getString(R.string.ok);

        break;
    }

    dialogBuilder.setPositiveButton(positiveButton,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (dialogType) {
              case dialogDelete:
                if (CollectionUtils.isNotEmpty(images)) {

                  final File fileToDelete = images.get(currentItem);
                  String name = fileToDelete.getName();
                  // Deleting the picture applied to the plant clears the plant's image first.
                  if (name.equals(getPlantDao().getPlant(plantId).getImagePath())) {
                    getPlantDao().clearImagePath(plantId);
                  }
                  // The list reloads only from onResult, so a failed removal leaves the pager as
                  // it was.
                  imageRepository.removePicture(fileToDelete, new ResultCallback<FileResult>() {
                    @Override
                    public void onResult(FileResult result) {
                      loadImages();
                    }
                  });
                }
                break;
              case dialogShare:
                break;
              // Stores only the file name, not the full path, as the plant's image, then refreshes
              // the other pane when the drawer is locked and leaves the screen.
              case dialogImport:
                if (CollectionUtils.isNotEmpty(images)) {
                  final File fileToImport = images.get(currentItem);
                  String imageName = fileToImport.getName();
                  getPlantDao().updateImage(plantId, imageName);

                  if (activity.isDrawerLocked()) {
                    activity.refreshFragment();
                  }
                  closeScreen();
                }
                break;

              case dialogReset:
                // Clears only the plant's applied image; the pictures stay, and refreshView just
                // rebuilds the pager from the unchanged list.
                getPlantDao().clearImagePath(plantId);
                if (activity.isDrawerLocked()) {
                  activity.refreshFragment();
                }
                refreshView();
                break;
            }
          }
        });
    if (dialogType == dialogDelete) {
      // "Delete all" removes every picture of this plant (named plantName + "_"), then clears the
      // applied image and reloads. That follow-up runs in onComplete, unlike the single delete,
      // which uses onResult.
      dialogBuilder.setNeutralButton(getResources().getString(R.string.delete_all),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              imageRepository.removePicturesContaining(
                  ImageGalleryFragment.this.plantName + "_", new ResultCallback<FileResult>() {

                    @Override
                    public void onComplete() {
                      ImageGalleryFragment.this.getPlantDao().clearImagePath(plantId);
                      ImageGalleryFragment.this.loadImages();
                    }
                  });
            }
          });
    }
    // Cancel does nothing beyond the dialog closing itself.
    dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });

    dialogBuilder.show();
  }

  /**
   * Asks for read access to storage. The picker opens only when access is granted, or from
   * Android 13 on, where that access is never granted and the picker needs none; a denial does
   * nothing further.
   */
  private void requestStorageAccess() {
    permissionHelper.requestPermission(new PermissionHelper.PermissionCallback() {
      @Override
      public String getRationale() {
        return StringUtils.getString(R.string.pp_access_storage);
      }

      @Override
      public void onResult(boolean granted) {
        if (granted || captureHelper.hasStoragePermission()) {
          captureHelper.launchPicker(ImageGalleryFragment.this, true);
        }
      }
    });
  }

  /**
   * Called with the paths the camera or picker produced; all of them are saved in one call and the
   * list reloads on success, while a null or empty list shows the import_image_empty message
   * instead.
   */
  @Override
  public void onFiles(int code, List<String> paths) {
    if (paths != null && !paths.isEmpty()) {
      imageRepository.savePictures(paths, new ResultCallback<FileResult>() {

        @Override
        public void onResult(FileResult result) {
          loadImages();
        }
      });
    } else {
      showError(new RuntimeException(StringUtils.getString(R.string.import_image_empty)));
    }
  }

  /**
   * Names a new picture from plantName and the current time, for example "Ficus" becomes
   * "Ficus_dd.MM.yy_hh.mm.ss.SSS.jpg" filled in with that moment. The "_" after the name is what
   * loadImages filters on. hh is the 12-hour hour.
   */
  @Override
  public String getFileName(int code) {
    SimpleDateFormat dateFormat =
        new DateFormatter("_dd.MM.yy_hh.mm.ss.SSS", Locale.getDefault());
    Date date = new Date();
    return plantName + dateFormat.format(date) + ".jpg";
  }

  @Override
  public void onError(int code, Throwable error) {
    showError(error);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The activity is kept for the dialogs, the adapter's image views and the drawer and toolbar
    // calls, so those only work after this point.
    activity = (MainActivity) getActivity();
    activity.setDrawerLock(1);
    activity.setToolbarTitle(9, "Галерея", null);
    activity.refreshMenu();
    MainActivity.setTabletMode(true);

    // The activity's shared back button is pointed at this fragment, which sends it on to
    // onBackPressed in onClick.
    activity.backButton.setOnClickListener(this);
    activity.generalBar.setVisibility(View.GONE);
  }

  @Override
  public void onActivityResult(final int requestCode,
                               int resultCode,
                               Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is handed to the picker, whatever the request code.
    captureHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The centre button appears only while the gallery is empty; it opens the camera just as the
      // capture menu item does.
      case R.id.capture_center_button:
        captureHelper.launchCamera(this);
        break;
      case R.id.back_button:
        activity.onBackPressed();

        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.image_gallery_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.gallery_layout, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    permissionHelper.release();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.d("menu", "onOptionsItemSelected fragment");
    // Delete opens its dialog even with no pictures, because its actions check for an empty list
    // themselves, while apply and reset are refused up front when the list is empty.
    switch (item.getItemId()) {
      case R.id.action_delete:
        showDialog(dialogDelete);
        break;
      case R.id.action_done:
        if (!images.isEmpty()) {
          showDialog(dialogImport);
        } else {
          ViewUtils.showToast("Фотографии для применения отсутствуют");
        }

        break;
      case R.id.action_capture:
        captureHelper.launchCamera(this);
        break;

      case R.id.action_refresh:
        if (!images.isEmpty()) {
          showDialog(dialogReset);
        }

        break;
      case R.id.action_open:
        requestStorageAccess();
        break;

      default:
        return super.onOptionsItemSelected(item);
    }

    // Handled items also return the superclass result rather than true.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Both arguments must be present; plantName sets the file prefix for loading, deleting and
    // naming pictures.
    plantId = getArguments().getInt("plant_id");
    plantName = getArguments().getString("plant_name");
    imageCountView = view.findViewById(R.id.image_count);
    captureButton = view.findViewById(R.id.capture_center_button);
    viewPager = view.findViewById(R.id.view_pager);
    pagerIndicator = view.findViewById(R.id.purchases_indicator);

    captureButton.setOnClickListener(this);

    // A 200 ms pop-in for the empty-state views: both fade and scale up from zero, and the capture
    // button overshoots to 1.3 before settling at 1.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(imageCountView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(imageCountView, "scaleX", 0f, 1f),
        ObjectAnimator.ofFloat(imageCountView, "scaleY", 0f, 1f),
        ObjectAnimator.ofFloat(captureButton, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(captureButton, "scaleX", 0f, 1.3f, 1f),
        ObjectAnimator.ofFloat(captureButton, "scaleY", 0f, 1.3f, 1f));
    animatorSet.setDuration(200).start();

    // The views above must be found before this step, because loadImages ends in refreshView,
    // which touches the pager, indicator, count text and button.
    initCapture();
    loadImages();
  }

  public int getPlantId() {
    return plantId;
  }

  /**
   * Each page is a zoomable view built on demand for images at that position. The page object
   * returned is the view itself, which is why isViewFromObject compares by identity and
   * destroyItem removes the object directly.
   */
  private final class ImagePagerAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container,
                            int position,
                            Object object) {
      container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
      return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container,
                                  int position) {
      TouchImageView imageView = new TouchImageView(activity);
      // Lets the user zoom a picture up to 20 times its fitted size.
      imageView.setMaxScale(20f);
      PlantDateUtils.loadFileImage(images.get(position), imageView, false);
      // Added at index 0 of the container; the pager places pages by its own layout, not by child
      // order.
      container.addView(imageView, 0);

      return imageView;
    }

    @Override
    public boolean isViewFromObject(View view,
                                    Object object) {
      return view == object;
    }
  }
}
