/*
 * Feeds a list view with plant rows and a fast-scroll index, loads the plants in the background,
 * and acts on the rows the user ticks. The constructor starts LoadPlantsTask, which asks the plant
 * repository for matches to the mode, search text and sort order. As each plant arrives, the task
 * appends it to the parallel lists plants, selected and, in mode 1, marked, and rebuilds the
 * section labels. getView binds rows from those lists. The batch actions copy, delete, lock and
 * export act on the indices flagged in selected, and reload() refetches all rows in one step
 * afterwards. exportSelected writes the file that shareFile then offers to other apps.
 */
package app.plant.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorsalin.Dewdrop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.AnimationHelper;
import app.PlantDateUtils;
import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.core.ServiceLocator;
import app.billing.PictureManager;
import app.billing.AppServices;
import app.photo.PhotoSerializer;
import app.plant.ui2.ListHost;
import media.AppLogger;

/**
 * Implements SectionIndexer so the list's fast scroller shows the labels in sections and jumps in
 * proportion to the list length.
 */
public class PlantListAdapter extends BaseAdapter implements
        SectionIndexer
{
	private ListHost listener;
	/**
	 * Holds one label per loaded plant, in list order, so it has as many entries as plants;
	 * duplicate labels are kept.
	 */
	ArrayList<String> sectionLabels;
	/**
	 * Array copy of sectionLabels handed to the fast scroller; null until the first plant arrives.
	 */
	String[] sections;
	private LayoutInflater inflater;
	private LoadPlantsTask loadTask;
	private int mode;
	private String searchText;

	public ArrayList<PlantData> plants;
	/**
	 * Tick flags kept parallel to plants, index for index; every batch action reads them.
	 */
	public ArrayList<Boolean> selected;
	/**
	 * Alarm flags kept parallel to plants, filled only in mode 1 and otherwise left null.
	 */
	public ArrayList<Boolean> marked;
	private String sortOrder;
	private boolean selectionMode = false;
	private Animation slideAnimation;
	private AnimationHelper highlighter = new AnimationHelper();
	/**
	 * Field initializers run before the constructor body, so both repositories exist before the
	 * load task starts.
	 */
	private final PlantDao plantRepo = ServiceLocator.get(AppServices.class).getFileManager();
	private final AlarmRepository markRepo = ServiceLocator.get(AppServices.class).getCacheService();

	public PlantListAdapter(Context context, ListHost listener, int mode, String searchText, String sortOrder)
	{
		super();

		// Сохранение переданного слушателя
		this.listener = listener;
		// Сохранение переданного режима
		this.mode = mode;
		// Сохранение переданного текста фильтра
		this.searchText = searchText;
		// Сохранение переданного способа сортировки
		this.sortOrder = sortOrder;
		// Инициализация анимации для чекбоксов элементов списка
		this.slideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim);
		// Инициализация инфлейтера
		this.inflater = LayoutInflater.from(context);
		// Создание асинхронной загрузки списка
		this.loadTask = new LoadPlantsTask();
		// execute runs onPreExecute at once on this thread, so plants and selected are non-null
		// when the constructor returns and getCount can be called right away.
		loadTask.execute();// Старт выполнения
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Every position maps to section 2 whatever its index.
		return 2;
	}

	@Override
	public int getCount()
	{
		return plants.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Контроль переданной позиции (чтобы не вышла за границы списка)
		if (position < 0)
			return null;
		// Out-of-range positions give null here, while bindView reads plants directly.
		if (position >= plants.size())
			return null;
		return plants.get(position); // Получение елемента из коллекции
	}

	@Override
	public long getItemId(int position)
	{
		// The row index doubles as the id, so ids follow the rows when they shift after a reload.
		return position;
	}

	/**
	 * Caches a row's child views on the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		final TextView rusName;
		final TextView latinName;
		final TextView tags;
		final ImageView image;
		final CheckBox checkBox;
		final ImageView generalAlarm;
		final ImageView oneAlarm;
		final ImageView quarantine;
		final ImageView lock;
		final ImageView inMyPlants;

		@SuppressLint("WrongViewCast")
		ViewHolder(View convertView, int pos)
		{
			position = pos;
			rusName = convertView.findViewById(R.id.rus_flower_name);
			latinName = convertView.findViewById(R.id.latin_flower_name);
			tags = convertView.findViewById(R.id.textView_tags);
			image = convertView.findViewById(R.id.flower);
			checkBox = convertView.findViewById(R.id.check_plant);
			generalAlarm = convertView.findViewById(R.id.general_alarm_button);
			oneAlarm = convertView.findViewById(R.id.one_alarm_button);
			quarantine = convertView.findViewById(R.id.carantine);
			lock = convertView.findViewById(R.id.lock_plant);
			inMyPlants = convertView.findViewById(R.id.in_my_plants);
		}

		/**
		 * Index of the row the view was first inflated for; bindView uses the position passed to
		 * getView instead.
		 */
		final int position;
		/**
		 * Pixel size read from the item dimension, used as both width and height of the loaded
		 * image.
		 */
		final int imageSize = (int) ServiceLocator.getInstance().getContext().getResources().getDimension(R.dimen.item_plant_size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Переиспользование уже созданого элемента
		convertView = recycleOrInflate(convertView, position);
		// Установка значений элементам
		bindView(convertView, position);
		return convertView;
	}

	private void bindView(final View convertView, final int position)
	{
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final PlantData plant = plants.get(position);

		// Установка данных
		holder.rusName.setText(plant.getRusName());
		holder.latinName.setText(plant.getLatName());

		// Если мы искали и данные есть показываем их
		String tagText = plant.getSearchData();
		// searchText is dereferenced here, so it must be non-null; an empty search hides the tag
		// line even when the plant has search data.
		if (tagText != null && !tagText.equalsIgnoreCase("") && !searchText.equalsIgnoreCase(""))
		{
			holder.tags.setVisibility(View.VISIBLE);
			holder.tags.setText(highlighter.highlightMatches(tagText, searchText));
		}
		else
			holder.tags.setVisibility(View.GONE);
		// Загрузка изображения по требованию
		try
		{
			// Wrapped so that a failing image load is only logged and the rest of the row is still
			// bound.
			PlantDateUtils.loadPlantImage(
					plant.getPhotoName(),
					plant.getImagePath(),
					holder.image,
					holder.imageSize,
					holder.imageSize);
		} catch (Throwable e)
		{
			AppLogger.logError(e);
		}

		// В соответсвии с режимом показываем отмеченость элемента
		if (selectionMode)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.startAnimation(slideAnimation);
			holder.checkBox.setChecked(selected.get(position));
			// A new listener is set on each bind so a recycled checkbox writes to the index of the
			// row it now shows.
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selected.set(position, holder.checkBox.isChecked());
				}
			});
		}
		else
			holder.checkBox.setVisibility(View.GONE);

		// Установка значков оповещения в завиимости от вида списка
		if (mode == 1)
		{
			// The general alarm icon shows only when getMyPlants equals "2".
			if (plant.getMyPlants().equalsIgnoreCase(String.valueOf(2)))
				holder.generalAlarm.setVisibility(View.VISIBLE);
			else
				holder.generalAlarm.setVisibility(View.GONE);

			// marked is null outside mode 1 and may still be empty, so both are checked before
			// indexing.
			if (marked != null && marked.size() != 0 && marked.get(position))
				holder.oneAlarm.setVisibility(View.VISIBLE);
			else
				holder.oneAlarm.setVisibility(View.GONE);

			// Quarantine icon is hidden for "100" or an empty value and shown for anything else.
			if (plant.getQuarantine().equalsIgnoreCase("100") || plant.getQuarantine().equalsIgnoreCase(""))
				holder.quarantine.setVisibility(View.GONE);
			else
				holder.quarantine.setVisibility(View.VISIBLE);

			// A copy link other than "0" gets the unlock drawable; "0" gets the lock.
			if (!plant.getPlantCopyLink().equalsIgnoreCase(String.valueOf(0)))
				holder.lock.setBackgroundResource(R.drawable.unlock);
			else
				holder.lock.setBackgroundResource(R.drawable.lock);
		}
		else
		{
			// Other modes show only the in-my-plants badge, for any value other than "0".
			if (!plant.getMyPlants().equalsIgnoreCase(String.valueOf(0)))
				holder.inMyPlants.setVisibility(View.VISIBLE);
			else
				holder.inMyPlants.setVisibility(View.GONE);
		}
	}

	// Из переданного View создаёт ViewHolder и если надо инфлейтит Layout,
	// возвращает View
	private View recycleOrInflate(View convertView, int position)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.all_plants_list_item, null);
			convertView.setTag(new ViewHolder(convertView, position));
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		int position = 0;
		try
		{
			// Позиция пропорциональна номеру секции
			position = (int) ((((float) sectionIndex / (float) getSections().length) * (float) getCount()));
		}
		catch (Throwable e)
		{
			AppLogger.logError(e);
		}
		return position;
	}

	@Override
	public Object[] getSections()
	{
		return sections;
	}

	/**
	 * The worker thread runs the search, and each found plant goes through publishPlant to
	 * onProgressUpdate on the UI thread, where the lists grow.
	 */
	public class LoadPlantsTask extends AsyncTask<Void, PlantData, Void> implements PlantDao.PlantListener
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Инициализация всех коллекций
			plants = new ArrayList<PlantData>();
			selected = new ArrayList<Boolean>();
			sectionLabels = new ArrayList<String>();
			if (mode == 1)
				marked = new ArrayList<Boolean>();
		}

		public void publishPlant(PlantData plant)
		{
			// publishProgress hands the plant to the UI thread, so the lists are only touched
			// there.
			publishProgress(plant);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Passes itself as the listener. Failures are printed and the task still finishes
				// normally, keeping whatever plants already arrived.
				plantRepo.searchPlantsAsync(mode, searchText, sortOrder, this);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * при хоть каком то изменении данных происходит обновление списка,
		 * а так же данных о секциях
		 */
		@Override
		protected void onProgressUpdate(PlantData... values)
		{
			super.onProgressUpdate(values);

			final PlantData plant = values[0];

			// Appending to plants, selected and marked together keeps the lists the same length.
			plants.add(plant);
			selected.add(false);

			if (mode == 1)
			{
				// Alarm state is looked up by Latin name and copy link.
				final boolean markedPlant = markRepo.hasAlarm(plant.getLatName(), plant.getPlantCopyLink());
				marked.add(markedPlant);
			}

			final String name = plant.getRusName();
			if (name == null || name.equalsIgnoreCase(""))
			{
				String section = "-";
				sectionLabels.add(section);
			}
			else
			{
				// The label is the first character upper-cased plus the second as is, so "rose"
				// gives "Ro" and a one-letter name gives that letter alone; null or empty names
				// get "-".
				String section = name.substring(0, 1).toUpperCase();

				if (name.length() >= 2)
					section += name.substring(1, 2);

				sectionLabels.add(section);
			}
			// The whole array is rebuilt for each arriving plant so the fast scroller matches the
			// rows shown so far.
			sections = new String[sectionLabels.size()];
			sections = sectionLabels.toArray(sections);
			notifyDataSetChanged();

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

			// Cancelling closes the repository; onPostExecute does not run then, so the listener
			// is not told the list loaded.
			plantRepo.close();
		}

		/**
		 * Обновление списка после окончания загрузки
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			notifyDataSetChanged();
			// Only the initial load reports to the listener; reload() does not.
			listener.onListLoaded();
			listener.setListLoaded(true);
		}
	}

	public void cancelLoad()
	{
		// Cancels only the initial load task, interrupting its worker; a running ReloadTask is not
		// affected.
		loadTask.cancel(true);
	}

	public boolean hasSelection()
	{
		// Returns false for an empty list.
		for (boolean entry : selected)
			if (entry)
				return true;
		return false;
	}

	/**
	 * Each selected plant gets a copy in storage; the rows show it after reload().
	 */
	public void copySelected()
	{
		for (int i = 0; i < selected.size(); i++)
			if (selected.get(i))
				plantRepo.duplicatePlant(plants.get(i).getPlantId());
	}

	/**
	 * Deleted rows stay in the lists until reload() refetches them.
	 */
	public void deleteSelected()
	{
		for (int i = 0; i < selected.size(); i++)
		{
			if (selected.get(i))
			{
				PlantData plant = plants.get(i);
				// Удаление растения
				plantRepo.deletePlant(plant.getPlantId());
			}
		}
	}

	public void changeSelectedLock()
	{
		for (int i = 0; i < selected.size(); i++)
		{
			if (selected.get(i))
			{
				PlantData plant = plants.get(i);
				// A plant with a copy link other than "0" is deleted; otherwise its my-plants
				// value is reset to 0. Its alarms are removed in both cases.
				if (!plant.getPlantCopyLink().equalsIgnoreCase(String.valueOf(0)))
					plantRepo.deletePlant(plant.getPlantId());
				else
					plantRepo.resetMyPlants(plant.getPlantId(), 0);
				markRepo.removeAlarms(plant.getLatName(), plant.getPlantCopyLink()); // Обновляем запись об алармах
			}
		}
	}

	public void loadPlants(ArrayList<PlantData> found)
	{
		// This runs on the UI thread with what ReloadTask's worker found, so the rows never see the
		// lists half replaced. selected is rebuilt in every mode, marked only in mode 1.
		plants = found;
		if (mode == 1)
		{
			selected = new ArrayList<Boolean>();
			marked = new ArrayList<Boolean>();
			for (int i = 0; i < plants.size(); i++)
			{
				selected.add(false);
				boolean markedPlant = markRepo.hasAlarm(plants.get(i).getLatName(),
						plants.get(i).getPlantCopyLink());
				marked.add(markedPlant);
			}
		}
		else
			selected = new ArrayList<Boolean>(Collections.nCopies(plants.size(), false));
	}

	public void reload()
	{
		new ReloadTask().execute();
	}

	/**
	 * Fetches the whole result in one call on the worker thread and swaps it in on the UI thread.
	 * loadPlants, buildSections and notifyDataSetChanged run in that order, so flags and sections
	 * match the new plants before the view redraws.
	 */
	private class ReloadTask extends AsyncTask<Void, Void, ArrayList<PlantData>>
	{
		@Override
		protected ArrayList<PlantData> doInBackground(Void... params)
		{
			return plantRepo.searchPlants(mode, searchText, sortOrder);
		}

		@Override
		protected void onPostExecute(ArrayList<PlantData> result)
		{
			super.onPostExecute(result);
			loadPlants(result);
			buildSections();
			notifyDataSetChanged();
		}
	}

	/**
	 * Applies the same labelling rule as onProgressUpdate to the whole list at once.
	 */
	private void buildSections()
	{
		final int size = plants.size();
		sectionLabels = new ArrayList<String>();
		for (int i = 0; i < size; i++)
		{
			final String name = plants.get(i).getRusName();
			if (name == null || name.equalsIgnoreCase(""))
			{
				String section = "-";
				sectionLabels.add(section);
			}
			else
			{
				String section = name.substring(0, 1).toUpperCase();

				if (name.length() >= 2)
					section += name.substring(1, 2);

				sectionLabels.add(section);
			}
		}
		sections = new String[sectionLabels.size()];
		sections = sectionLabels.toArray(sections);
	}

	public void exportSelected()
	{
		if (hasSelection())
		{
			PhotoSerializer serializer = new PhotoSerializer();
			PlantDateUtils plantDataStorage = new PlantDateUtils();
			try
			{
				// Unlike the later writes, this first write passes true; the code marks it as
				// creating the export file before the serialized plants are added.
				plantDataStorage
						.appendToFile("", "PLANT.plant", true); //создаём файл назначенный на экспорт
				ArrayList<PlantData> items = new ArrayList<PlantData>();
				for (int i = 0; i < selected.size(); i++)
				{
					if (selected.get(i))
					{
						PlantData plant = plants.get(i);
						// Each ticked row is refetched by id to get full plant data for
						// serialization.
						items.add(plantRepo.getPlantById(plant.getPlantId(), false)); //получаем полные данные растения
					}
				}
				final String plantsString = serializer.serialize(items);
				plantDataStorage
						.appendToFile(plantsString, "PLANT.plant", false);
				plantDataStorage.appendToFile("", "PLANT.plant", false);
				if (plantsString != null && !plantsString.equalsIgnoreCase("")) {
				}
			}
			catch (Throwable e)
			{
				// Any failure is printed and swallowed, so the file keeps whatever was written
				// before it.
				e.printStackTrace();
			}
		}
	}

	public void setSelectionMode(boolean mode)
	{
		// Inside this method, mode is the boolean parameter, not the list mode field.
		selectionMode = mode;
		if (selected == null)
		{
			selected = new ArrayList<Boolean>();
			for (int i = 0; i < plants.size(); i++)
				selected.add(false);
		}
		// Leaving selection mode clears every tick; entering it keeps earlier ticks.
		if (!mode)
			for (int i = 0; i < selected.size(); i++)
				selected.set(i, false);
	}

	/**
	 * Отправка файла с растениями через выбор приложения
	 */
	public void shareFile(Context ctx)
	{
		// Shares the file named PLANT.plant in the storage directory, the name exportSelected
		// writes to, so the export must run first. The authority must match a FileProvider
		// declared for the app.
		Uri fileLink = FileProvider
				.getUriForFile(ctx, "com.lorsalin.Dewdrop.fileprovider",
						new File(PictureManager.Companion.getStorageDir(), "PLANT.plant")); //ссылка на доступ к файлу
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("application/plant");
		share.putExtra(Intent.EXTRA_STREAM, fileLink);
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This second setType replaces the first, so the intent goes out as text/plain.
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Мои растения");
		share.putExtra(Intent.EXTRA_TEXT, "Во вложении находятся домашние растения. Вы можете их импортировать и открыть с помощью приложения: <br><br>"
				+ "<a href=\"https://play.google.com/store/apps/details?id=com.lorsalin.Dewdrop\">Менеджер домашних растений</a>");
		try
		{
			Intent chooser = Intent.createChooser(share, "Share with");
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If starting the chooser throws, a toast is shown instead of the error propagating.
			ctx.startActivity(chooser);
		}
		catch (Throwable e)
		{
			Toast.makeText(ctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

}
