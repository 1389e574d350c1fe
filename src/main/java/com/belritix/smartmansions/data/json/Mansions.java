/*
 * Holds mansions parsed from a JSON object whose "mansions" array lists one object per mansion,
 * keyed by mansion id in array order. asJson writes the same shape back, while find and
 * findShortcutByName look entries up by id or by name.
 */
package com.belritix.smartmansions.data.json;

import android.text.TextUtils;

import com.belritix.smartmansions.data.TMansion;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mansions implements MansionConstants {

    /**
     * The map keeps insertion order, so asJson and findShortcutByName follow the original array
     * order. A repeated id replaces the earlier value but keeps the first position.
     */
    private Map<String, TMansion> mMansionMap = new LinkedHashMap<String, TMansion>();

    public Mansions() {
    }

    /**
     * A missing "mansions" key or an element that is not an object makes the JSONException
     * propagate out of the constructor.
     */
    public Mansions(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("mansions");
        for (int i = 0; i < jsonArray.length(); ++i) {
            TMansion tMansion = new TMansion(jsonArray.getJSONObject(i));
            this.mMansionMap.put(tMansion.getMansionId(), tMansion);
        }
    }

    public JSONObject asJson() throws JSONException {
        JSONObject objRoot = new JSONObject();
        JSONArray jArray = new JSONArray();
        for (TMansion mansion : mMansionMap.values()) {
            jArray.put(mansion.asJson());
        }
        objRoot.put("mansions", jArray);
        return objRoot;
    }

    public void clear() {
        if (this.mMansionMap != null)
            this.mMansionMap.clear();
    }

    public TMansion find(String id) {
        TMansion mansion = null;
        if ((this.mMansionMap != null) && (!this.mMansionMap.isEmpty()) && (this.mMansionMap.containsKey(id))) {
            mansion = this.mMansionMap.get(id);
        }
        return mansion;
    }

    /**
     * Scans linearly in insertion order and returns the first mansion whose name equals the
     * argument exactly. An empty or null name returns null without scanning.
     */
    public TMansion findShortcutByName(String name) {
        TMansion mansion = null;
        if ((this.mMansionMap != null) && (!this.mMansionMap.isEmpty())) {
            if (!TextUtils.isEmpty(name)) {
                Iterator<TMansion> iterator = this.mMansionMap.values().iterator();
                while (iterator.hasNext()) {
                    TMansion candidate = iterator.next();
                    if (name.equals(candidate.getName())) {
                        mansion = candidate;
                        break;
                    }
                }
            }
        }
        return mansion;
    }

    /**
     * Returns the live map, so changes made by the caller alter this object.
     */
    public Map<String, TMansion> getMansionMap() {
        return this.mMansionMap;
    }

    @Override
    public String toString() {
        try {
            return asJson().toString();
        } catch (JSONException e) {
        }
        return super.toString();
    }
}
