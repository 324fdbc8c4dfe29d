/*
 * Converts plant records to and from a JSON array for backup, carrying each plant's small picture
 * inline as Base64 text. serialize encodes the picture file resolved by the picture store into
 * each record and serializes the record with Gson. parse decodes the records and writes any
 * embedded picture back into the photo directory's "small" folder. A failed picture read or write
 * is printed and skipped, so the record itself is still kept.
 */
package app.photo;

import android.text.TextUtils;
import android.util.Base64;

import app.alarm.PlantData;

import app.billing.PictureManager;
import app.billing.AppServices;

import com.google.gson.Gson;

import app.core.ServiceLocator;

import media.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSerializer {


    public String serialize(List<PlantData> plantsData) throws JSONException {

        final JSONArray plantsJson = new JSONArray();
        Gson gson = new Gson();
        // Each passed PlantData is modified in place (image string and the "1" from setMyPlants)
        // before it is serialized.
        for (PlantData data : plantsData) {

            String imageString = "";
            // With no image path, the image string is set to "", which also replaces any earlier
            // value on the object.
            if (!TextUtils.isEmpty(data.getImagePath()))
                try {
                    imageString = encodeFile(data.getImagePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            data.setStringImage(imageString);
            data.setMyPlants(String.valueOf(1));
            String jsonString = gson.toJson(data);
            JSONObject plantJson = new JSONObject(jsonString);
            plantsJson.put(plantJson);
        }

        return plantsJson.toString();
    }


    public String encodeFile(final String filename) throws IOException {

        // The stored name is resolved to the small-picture path, which is the counterpart of the
        // "small" folder that saveImage writes to.
        String path = ServiceLocator.get(AppServices.class).getPictureStore().getMinPicturePath(filename);
        AppLogger.log("save_photo", "getStringFromFile= " + path);
        File file = new File(String.valueOf(path));
        final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }

        // Base64.DEFAULT inserts line breaks; saveImage decodes with flag 0, which is the same
        // DEFAULT mode and accepts them.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

    }

    public ArrayList<PlantData> parse(String s) throws IOException, JSONException {
        JSONArray plantsJson = new JSONArray(s);
        Gson gson = new Gson();
        ArrayList<PlantData> list = new ArrayList<>();
        for (int i = 0; i < plantsJson.length(); i++) {
            // getString(i) gives the element's JSON text, which Gson parses into a PlantData.
            PlantData plant = gson.fromJson(plantsJson.getString(i), PlantData.class);

            // An empty copy link is filled with the current time in milliseconds as a decimal
            // string.
            if (plant.getPlantCopyLink().equalsIgnoreCase(""))
                plant.setPlantCopyLink(String.valueOf(System.currentTimeMillis()));
            try {

                String imgString = plant.getStringImage();
                if (!TextUtils.isEmpty(imgString))
                    saveImage(imgString, plant.getImagePath().replace(".jpg", ""));

            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            list.add(plant);
        }
        return list;
    }

    public void saveImage(String imgString, String imgPath) throws IOException {

        byte[] decodedBytes = Base64.decode(imgString, 0);
        File dir = PictureManager.Companion.getPhotoDir();
        File file = new File(dir, "small");
        // mkdirs ensures the folder exists before the canonical check and file creation.
        file.mkdirs();
        File f = new File(file, imgPath + ".jpg");
        // Names that resolve outside the "small" folder are rejected; for example, "../x" throws,
        // and parse then skips that image.
        if (!f.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
            throw new FileNotFoundException("Image path outside photo directory: " + imgPath);
        }
        // An existing file is kept and then truncated by the output stream, so the image is
        // overwritten.
        f.createNewFile();
        AppLogger.log("save_photo", "saveStringToFile= " + f.getAbsolutePath());

        FileOutputStream fos;
        fos = new FileOutputStream(f);
        // A write failure is only printed; failing to open the stream still throws to the caller.
        try (BufferedOutputStream out = new BufferedOutputStream(fos)) {
            out.write(decodedBytes);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
