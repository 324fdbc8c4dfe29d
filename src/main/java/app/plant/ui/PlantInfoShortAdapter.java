/*
 * Shows a plant's short info text as a single formatted row. buildInfoHtml looks up nineteen
 * labels in the text and keeps each one that has a value, as a bold label followed by the value.
 * getView shows the result as HTML, or a fallback message when nothing matched.
 */
package app.plant.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.PlantDateUtils;
import com.lorsalin.Dewdrop.R;

public class PlantInfoShortAdapter extends BaseAdapter {
    private String[] labels;
    private String info;
    private Context context;

    public PlantInfoShortAdapter(Context context, String info) {
        this.context = context;
        this.info = info;
        labels = context.getResources().getStringArray(R.array.menu_array);

    }

    /**
     * Returns "" for null or empty info, and also when no label yields a value. Each value found
     * adds its bold label, the value and two line breaks.
     */
    public String buildInfoHtml(String info) {
        if (info != null && !info.equalsIgnoreCase("")) {
            StringBuilder result = new StringBuilder();
            String[] labelsMain = {"Семейство:", "Родина:", "Цветение:", "Рост:", "Свет:", "Температура:", "Полив:", "Влажность воздуха:",
                    "Подкормка:", "Обрезка:", "Период покоя:", "Пересадка:", "Размножение:", "Тип растения:",
                    "Отношение к свету:", "Отношение к влаге:", "Сроки цветения:", "Высота: ", "Ценность в культуре:"};
            PlantDateUtils plantDateUtils = new PlantDateUtils();

            // Lookup order follows labelsMain, not the order in which items appear in the text.
            for (int i = 0; i < labelsMain.length; i++) {
                String value;
                value = plantDateUtils.extractValue(info, labelsMain[i]);
                if (!value.equalsIgnoreCase(""))
                    result.append("<b>" + labelsMain[i] + "</b>" + value + "<br><br>");
            }
            // Deleting the last eight characters drops the final pair of four-character "<br>"
            // tags, so the text never ends in blank lines.
            if (!result.toString().equalsIgnoreCase(""))
                result.delete(result.toString().length() - 8, result.toString().length()); //удаляем лишние br

            return result.toString();
        }
        return "";
    }

    @Override
    public int getCount() {
        // Always exactly one row, whose item is the whole info string.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return info;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.plant_info_short_item, parent, false);
        TextView textViewInfo = convertView.findViewById(R.id.short_info_text);
        String html = buildInfoHtml(info);
        // Renders the HTML as spannable text when anything was found; otherwise shows the fixed
        // no-information text.
        if (!html.equalsIgnoreCase(""))
            textViewInfo.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
        else
            textViewInfo.setText("Информация отсутствует");

        return convertView;
    }

}
