/*
 * Holds one plant record, mostly as strings, and converts it three ways: fromJson and toJson move
 * it to and from an org.json object, toContentValues builds a database row, and the
 * @SerializedName keys drive Gson. fromJson assigns every field, so the initial values survive
 * only on objects built with new and filled through setters. encryptFields and decryptFields
 * rewrite the five frequency strings and photoName in place through PlantDateUtils, and
 * encryptPhotoName rewrites photoName alone. Whatever form those fields hold when toJson or
 * toContentValues runs is what gets written.
 */
package app.alarm;

import android.content.ContentValues;

import app.PlantDateUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import model.JsonModel;

public class PlantData extends JsonModel implements Serializable {

    /**
     * transient keeps plantId out of Gson and Java serialization, but fromJson/toJson still carry
     * it under "plantId". The default 0 is also what optInt returns for a missing key.
     */
    private transient int plantId = 0;

    @SerializedName("latName")
    private String latName;

    @SerializedName("rusName")
    private String rusName;

    @SerializedName("plantAnalog")
    private String plantAnalog;

    @SerializedName("shortInfo")
    private String shortInfo;

    @SerializedName("plantFamily")
    private String plantFamily;

    @SerializedName("generalDescription")
    private String generalDescription;

    @SerializedName("kinds")
    private String kinds;

    @SerializedName("watering")
    private String watering;

    @SerializedName("climate")
    private String climate;

    @SerializedName("fertilize")
    private String fertilize;

    @SerializedName("cutting")
    private String cutting;

    @SerializedName("replanting")
    private String replanting;

    @SerializedName("reproduction")
    private String reproduction;

    @SerializedName("problems")
    private String problems;

    @SerializedName("benefits")
    private String benefits;

    @SerializedName("toxicity")
    private String toxicity;

    @SerializedName("careTips")
    private String careTips;

    /**
     * sourceLink and searchData travel through JSON and Gson, but toContentValues does not write
     * them, so a row built from this object carries neither.
     */
    @SerializedName("sourceLink")
    private String sourceLink;

    @SerializedName("searchData")
    private String searchData;

    /**
     * The defaults "0" here, "0" for plantCopyLink and "100" for quarantine hold only until
     * fromJson runs. optString yields "" for a missing key and overwrites them.
     */
    @SerializedName("myPlants")
    private String myPlants = "0";

    /**
     * freqWatering, freqSpray, freqCut, freqFertilizing and freqTransplant are the five fields
     * that encryptFields and decryptFields pass through PlantDateUtils. No other code here reads
     * or parses them.
     */
    @SerializedName("freqWatering")
    private String freqWatering;

    @SerializedName("freqSpray")
    private String freqSpray;

    @SerializedName("freqCut")
    private String freqCut;

    @SerializedName("freqFertilizing")
    private String freqFertilizing;

    @SerializedName("freqTransplant")
    private String freqTransplant;

    /**
     * addPlantDay is read and written by fromJson/toJson but left out of toContentValues. Like the
     * date fields below, it is a plain string that this class never parses.
     */
    @SerializedName("addPlantDay")
    private String addPlantDay;

    @SerializedName("dateWatering")
    private String dateWatering;

    /**
     * The key "dateSpraing" differs from the field name. Gson, fromJson, toJson and the database
     * column all use this exact key, so changing it stops existing data from being read.
     */
    @SerializedName("dateSpraing")
    private String dateSpraying;

    @SerializedName("dateCutting")
    private String dateCutting;

    @SerializedName("dateFertilizing")
    private String dateFertilizing;

    @SerializedName("dateReplant")
    private String dateReplant;

    @SerializedName("imagePath")
    private String imagePath;

    /**
     * stringImage goes to JSON and Gson only. toContentValues writes imagePath but not this field.
     */
    @SerializedName("stringImage")
    private String stringImage;

    /**
     * photoName is rewritten by encryptPhotoName, encryptFields and decryptFields alike, so calls
     * to them stack on this one field.
     */
    @SerializedName("photoName")
    private String photoName;

    @SerializedName("photoLink")
    private String photoLink;

    @SerializedName("plantCopyLink")
    private String plantCopyLink = "0";

    /**
     * As with "dateSpraing", the key "carantine" is shared by Gson, fromJson, toJson and the
     * database column and has to stay as written.
     */
    @SerializedName("carantine")
    private String quarantine = "100";

    /**
     * Outside Gson and Java serialization, and never written to the database. Only
     * fromJson/toJson carry it.
     */
    private transient long alarmTime = 0;

    public String getLatName() {
        return latName;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getMyPlants() {
        return myPlants;
    }

    public void setStringImage(String stringImage) {
        this.stringImage = stringImage;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public void setToxicity(String toxicity) {
        this.toxicity = toxicity;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setWatering(String watering) {
        this.watering = watering;
    }

    public String getPlantAnalog() {
        return plantAnalog;
    }

    /**
     * Returns "0" on a new object, but "" after fromJson when the plantCopyLink key is absent.
     * getMyPlants behaves the same way.
     */
    public String getPlantCopyLink() {
        return plantCopyLink;
    }

    public String getPlantFamily() {
        return plantFamily;
    }

    public int getPlantId() {
        return plantId;
    }

    public String getProblems() {
        return problems;
    }

    public String getReplanting() {
        return replanting;
    }

    public String getReproduction() {
        return reproduction;
    }

    public String getRusName() {
        return rusName;
    }

    public String getSearchData() {
        return searchData;
    }

    public String getShortInfo() {
        return shortInfo;
    }

    public String getStringImage() {
        return stringImage;
    }

    public String getToxicity() {
        return toxicity;
    }

    public String getWatering() {
        return watering;
    }

    public void setAddPlantDay(String addPlantDay) {
        this.addPlantDay = addPlantDay;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * Every field is overwritten, whether or not its key is present. With
     * {"plantId":7,"latName":"Ficus"} the result has plantId 7, latName "Ficus", alarmTime 0 and
     * "" in every other string.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        plantId = jsonObject.optInt("plantId");
        latName = jsonObject.optString("latName");
        rusName = jsonObject.optString("rusName");
        plantAnalog = jsonObject.optString("plantAnalog");
        shortInfo = jsonObject.optString("shortInfo");
        plantFamily = jsonObject.optString("plantFamily");
        generalDescription = jsonObject.optString("generalDescription");
        kinds = jsonObject.optString("kinds");
        watering = jsonObject.optString("watering");
        climate = jsonObject.optString("climate");
        fertilize = jsonObject.optString("fertilize");
        cutting = jsonObject.optString("cutting");
        replanting = jsonObject.optString("replanting");
        reproduction = jsonObject.optString("reproduction");
        problems = jsonObject.optString("problems");
        benefits = jsonObject.optString("benefits");
        toxicity = jsonObject.optString("toxicity");
        careTips = jsonObject.optString("careTips");
        sourceLink = jsonObject.optString("sourceLink");
        searchData = jsonObject.optString("searchData");
        myPlants = jsonObject.optString("myPlants");
        freqWatering = jsonObject.optString("freqWatering");
        freqSpray = jsonObject.optString("freqSpray");
        freqCut = jsonObject.optString("freqCut");
        freqFertilizing = jsonObject.optString("freqFertilizing");
        freqTransplant = jsonObject.optString("freqTransplant");
        addPlantDay = jsonObject.optString("addPlantDay");
        dateWatering = jsonObject.optString("dateWatering");
        dateSpraying = jsonObject.optString("dateSpraing");
        dateCutting = jsonObject.optString("dateCutting");
        dateFertilizing = jsonObject.optString("dateFertilizing");
        dateReplant = jsonObject.optString("dateReplant");
        imagePath = jsonObject.optString("imagePath");
        stringImage = jsonObject.optString("stringImage");
        plantCopyLink = jsonObject.optString("plantCopyLink");
        quarantine = jsonObject.optString("carantine");
        // optLong gives 0 for a missing key, the same value a new object starts with.
        alarmTime = jsonObject.optLong("alarmTime");
        photoName = jsonObject.optString("photoName");
        photoLink = jsonObject.optString("photoLink");
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    /**
     * JSONObject.put drops a key whose value is null. A null field therefore comes back from
     * fromJson as "" rather than null.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // Writes the same 39 keys that fromJson reads, so a toJson result fed back through
        // fromJson restores each non-null field. plantId and alarmTime go out as numbers, not
        // strings.
        JSONObject obj = new JSONObject();
        obj.put("plantId", plantId);
        obj.put("latName", latName);
        obj.put("rusName", rusName);
        obj.put("plantAnalog", plantAnalog);
        obj.put("shortInfo", shortInfo);
        obj.put("plantFamily", plantFamily);
        obj.put("generalDescription", generalDescription);
        obj.put("kinds", kinds);
        obj.put("watering", watering);
        obj.put("climate", climate);
        obj.put("fertilize", fertilize);
        obj.put("cutting", cutting);
        obj.put("replanting", replanting);
        obj.put("reproduction", reproduction);
        obj.put("problems", problems);
        obj.put("benefits", benefits);
        obj.put("toxicity", toxicity);
        obj.put("careTips", careTips);
        obj.put("sourceLink", sourceLink);
        obj.put("searchData", searchData);
        obj.put("myPlants", myPlants);
        obj.put("freqWatering", freqWatering);
        obj.put("freqSpray", freqSpray);
        obj.put("freqCut", freqCut);
        obj.put("freqFertilizing", freqFertilizing);
        obj.put("freqTransplant", freqTransplant);
        obj.put("addPlantDay", addPlantDay);
        obj.put("dateWatering", dateWatering);
        obj.put("dateSpraing", dateSpraying);
        obj.put("dateCutting", dateCutting);
        obj.put("dateFertilizing", dateFertilizing);
        obj.put("dateReplant", dateReplant);
        obj.put("imagePath", imagePath);
        obj.put("stringImage", stringImage);
        obj.put("plantCopyLink", plantCopyLink);
        obj.put("carantine", quarantine);
        obj.put("alarmTime", alarmTime);
        obj.put("photoName", photoName);
        obj.put("photoLink", photoLink);
        return obj;
    }

    public void setQuarantine(String quarantine) {
        this.quarantine = quarantine;
    }

    /**
     * Applies PlantDateUtils.localizeFirst to photoName only and leaves the frequency fields as
     * they are.
     */
    public void encryptPhotoName() {
        photoName = PlantDateUtils.localizeFirst(photoName);
    }

    public void setCareTips(String careTips) {
        this.careTips = careTips;
    }

    /**
     * Rewrites the five frequency fields and photoName through PlantDateUtils.localizeFirst.
     * Calling it after encryptPhotoName, or calling it twice, applies localizeFirst to photoName
     * again.
     */
    public void encryptFields() {
        freqWatering = PlantDateUtils.localizeFirst(freqWatering);
        freqSpray = PlantDateUtils.localizeFirst(freqSpray);
        freqCut = PlantDateUtils.localizeFirst(freqCut);
        freqFertilizing = PlantDateUtils.localizeFirst(freqFertilizing);
        freqTransplant = PlantDateUtils.localizeFirst(freqTransplant);
        photoName = PlantDateUtils.localizeFirst(photoName);
    }

    public void setClimate(String climate) {
        this.climate = climate;
    }

    /**
     * Passes the same six fields through PlantDateUtils.localizeSecond. Nothing records which
     * method ran last, so the caller decides which form the fields hold when toJson or
     * toContentValues runs.
     */
    public void decryptFields() {
        freqWatering = PlantDateUtils.localizeSecond(freqWatering);
        freqSpray = PlantDateUtils.localizeSecond(freqSpray);
        freqCut = PlantDateUtils.localizeSecond(freqCut);
        freqFertilizing = PlantDateUtils.localizeSecond(freqFertilizing);
        freqTransplant = PlantDateUtils.localizeSecond(freqTransplant);
        photoName = PlantDateUtils.localizeSecond(photoName);
    }

    public void setCutting(String cutting) {
        this.cutting = cutting;
    }

    public String getAddPlantDay() {
        return addPlantDay;
    }

    public void setDateCutting(String dateCutting) {
        this.dateCutting = dateCutting;
    }

    public void setDateFertilizing(String dateFertilizing) {
        this.dateFertilizing = dateFertilizing;
    }

    /**
     * 0 on a new object, and 0 again after fromJson when the key is missing. Java deserialization
     * also leaves it at 0 because the field is transient.
     */
    public long getAlarmTime() {
        return alarmTime;
    }

    public void setDateReplant(String dateReplant) {
        this.dateReplant = dateReplant;
    }

    public void setDateSpraying(String dateSpraying) {
        this.dateSpraying = dateSpraying;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setDateWatering(String dateWatering) {
        this.dateWatering = dateWatering;
    }

    public void setFertilize(String fertilize) {
        this.fertilize = fertilize;
    }

    public void setFreqCut(String freqCut) {
        this.freqCut = freqCut;
    }

    /**
     * Returns "100" on a new object and "" after fromJson without a "carantine" key.
     */
    public String getQuarantine() {
        return quarantine;
    }

    public void setFreqFertilizing(String freqFertilizing) {
        this.freqFertilizing = freqFertilizing;
    }

    public String getCareTips() {
        return careTips;
    }

    public void setFreqSpray(String freqSpray) {
        this.freqSpray = freqSpray;
    }

    public String getClimate() {
        return climate;
    }

    /**
     * Builds a row of 33 columns named like the JSON keys, "dateSpraing" and "carantine" included.
     * plantId, sourceLink, searchData, addPlantDay, stringImage and alarmTime are not written, so
     * none of these values reach the database through this method.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("rusName", this.getRusName());
        values.put("latName", this.getLatName());
        values.put("plantAnalog", this.getPlantAnalog());
        values.put("shortInfo", this.getShortInfo());
        values.put("plantFamily", this.getPlantFamily());
        values.put("generalDescription", this.getGeneralDescription());
        values.put("kinds", this.getKinds());
        values.put("watering", this.getWatering());
        values.put("climate", this.getClimate());
        values.put("fertilize", this.getFertilize());
        values.put("cutting", this.getCutting());
        values.put("replanting", this.getReplanting());
        values.put("reproduction", this.getReproduction());
        values.put("problems", this.getProblems());
        values.put("benefits", this.getBenefits());
        values.put("toxicity", this.getToxicity());
        values.put("careTips", this.getCareTips());
        values.put("myPlants", this.getMyPlants());
        values.put("freqWatering", this.getFreqWatering());
        values.put("freqSpray", this.getFreqSpray());
        values.put("freqCut", this.getFreqCut());
        values.put("freqFertilizing", this.getFreqFertilizing());
        values.put("freqTransplant", this.getFreqTransplant());
        values.put("dateWatering", this.getDateWatering());
        values.put("dateSpraing", this.getDateSpraying());
        values.put("dateCutting", this.getDateCutting());
        values.put("dateFertilizing", this.getDateFertilizing());
        values.put("dateReplant", this.getDateReplant());
        values.put("imagePath", this.getImagePath());
        values.put("plantCopyLink", this.getPlantCopyLink());
        values.put("carantine", this.getQuarantine());
        values.put("photoName", this.getPhotoName());
        values.put("photoLink", this.getPhotoLink());
        return values;
    }


    public void setFreqTransplant(String freqTransplant) {
        this.freqTransplant = freqTransplant;
    }

    public String getCutting() {
        return this.cutting;
    }

    public void setFreqWatering(String freqWatering) {
        this.freqWatering = freqWatering;
    }

    public void setGeneralDescription(String generalDescription) {
        this.generalDescription = generalDescription;
    }

    public String getDateCutting() {
        return this.dateCutting;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setKinds(String kinds) {
        this.kinds = kinds;
    }

    public String getDateFertilizing() {
        return this.dateFertilizing;
    }

    public void setLatName(String latName) {
        this.latName = latName;
    }

    public String getDateReplant() {
        return this.dateReplant;
    }

    public void setMyPlants(String myPlants) {
        this.myPlants = myPlants;
    }

    public String getDateSpraying() {
        return this.dateSpraying;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getDateWatering() {
        return this.dateWatering;
    }

    public void setPlantAnalog(String plantAnalog) {
        this.plantAnalog = plantAnalog;
    }

    public String getFertilize() {
        return this.fertilize;
    }

    public void setPlantCopyLink(String plantCopyLink) {
        this.plantCopyLink = plantCopyLink;
    }

    public String getFreqCut() {
        return this.freqCut;
    }

    public void setPlantFamily(String plantFamily) {
        this.plantFamily = plantFamily;
    }

    public String getFreqFertilizing() {
        return this.freqFertilizing;
    }

    /**
     * plantId is set only here or by fromJson. toContentValues omits it, so a row is written
     * without this id.
     */
    public void setPlantId(int plantId) {
        this.plantId = plantId;
    }

    public String getFreqSpray() {
        return this.freqSpray;
    }

    public void setProblems(String problems) {
        this.problems = problems;
    }

    public String getFreqTransplant() {
        return this.freqTransplant;
    }

    public void setReplanting(String replanting) {
        this.replanting = replanting;
    }

    public String getFreqWatering() {
        return this.freqWatering;
    }

    public void setReproduction(String reproduction) {
        this.reproduction = reproduction;
    }

    public String getGeneralDescription() {
        return this.generalDescription;
    }

    public void setRusName(String rusName) {
        this.rusName = rusName;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setSearchData(String searchData) {
        this.searchData = searchData;
    }

    public String getKinds() {
        return this.kinds;
    }

    public void setShortInfo(String shortInfo) {
        this.shortInfo = shortInfo;
    }
}
