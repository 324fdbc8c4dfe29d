/*
 * Exercises the two JSON model bases through small subclasses. JsonModel subclasses read and write
 * their own fields, and readList and writeList carry an ItemList of nested models under one key,
 * creating each item from the class given. JsonModel2 subclasses give a storage key, read and
 * write hooks and defaults: load applies the defaults when nothing is stored, and save stores the
 * values so that a new instance loading the same key reads them back.
 */
package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lifecycle.ActivityHelper;
import model.ItemList;
import model.JsonModel;
import model.JsonModel2;

/** Backups keep lists of models as JSON, and settings keep themselves in the preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonModelTest {

    /**
     * Public, static and with the default constructor, so readList can create it from its class.
     */
    public static class Item extends JsonModel {
        String name;

        @Override
        public void fromJson(JSONObject json) {
            name = readString(json, "name");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("name", name);
        }
    }

    public static class Holder extends JsonModel {
        ItemList<Item> items;

        @Override
        public void fromJson(JSONObject json) throws JSONException, IllegalAccessException, InstantiationException {
            items = readList(json, "items", Item.class);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // Nothing is written when items is null, so an empty Holder's JSON has no "items" key.
            writeList(json, "items", items);
            return json;
        }
    }

    public static class Settings extends JsonModel2 {
        int count;

        @Override
        protected String getStorageKey() {
            // Both Settings instances in the test use this key, so the second one reads what the
            // first one saved.
            return "test_settings";
        }

        @Override
        protected void readJson(JSONObject json) {
            count = json.optInt("count");
        }

        @Override
        protected void writeJson(JSONObject json) throws JSONException {
            json.put("count", count);
        }

        @Override
        protected void setDefaults() {
            // Applied when nothing is stored under the key yet, so the first load in the test
            // gives 7.
            count = 7;
        }
    }

    @Test
    public void listsReadBackInOrderAndAMissingListStaysMissing() throws Exception {
        Holder holder = new Holder();
        holder.items = new ItemList<>();
        for (String name : new String[]{"fern", "cactus"}) {
            Item item = new Item();
            item.name = name;
            holder.items.add(item);
        }
        Holder back = new Holder();
        // The JSON goes through its text form, so only what toJson wrote comes back, and the items
        // keep their order: fern, then cactus.
        back.fromJson(new JSONObject(holder.toJson().toString()));
        assertEquals("fern", back.items.get(0).name);
        assertEquals("cactus", back.items.get(1).name);

        Holder empty = new Holder();
        assertFalse(empty.toJson().has("items"));
        // A missing "items" key leaves the list null rather than empty.
        empty.fromJson(new JSONObject());
        assertNull(empty.items);
    }

    @Test
    public void settingsStartFromDefaultsAndKeepWhatWasSaved() {
        ActivityHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Settings settings = new Settings();
        settings.load();
        assertEquals(7, settings.count);
        settings.count = 3;
        // After save, a fresh instance loads 3 instead of the default 7.
        settings.save();
        Settings again = new Settings();
        again.load();
        assertEquals(3, again.count);
    }
}
