/*
 * Turns a config JSON string into an AdsMogoConfigData that holds an Extra settings object, a
 * sorted list of Ration entries and the country code. Each field is read under a short key first
 * and then under a long key, so both key styles are accepted. parseConfigurationString drives the
 * work, calling parseExtraJson for the settings object and parseRationsJson for the array. The
 * settings parser falls back to fixed defaults field by field, while a ration missing a required
 * field is dropped from the list.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.text.TextUtils;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoAnalysisJson {
    
    /**
     * Returns null for an empty json or country code, for text that is not a JSON object, or when
     * either the settings object or the ration array is missing under both keys. Otherwise it
     * returns a filled AdsMogoConfigData.
     */
    public static AdsMogoConfigData parseConfigurationString(String json, String countryCode) {
        AdsMogoConfigData configData = new AdsMogoConfigData();
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(countryCode)) {
            Extra extra = null;
            ArrayList<Ration> rationsList = null;

            try {
                L.i("AdsMOGO SDK", "parseJson is :" + json + " /n countryCode is :" + countryCode);
                JSONObject jsonObject = new JSONObject(json);
                // The short key "app" is tried first; if it is absent, "extra" is tried, and a
                // failure there reaches the outer JSONException handler and leaves extra null.
                try {
                    JSONObject extraJSON = jsonObject.getJSONObject("app");
                    extra = parseExtraJson(extraJSON);
                } catch (Exception e) {
                    JSONObject extraJSON = jsonObject.getJSONObject("extra");
                    extra = parseExtraJson(extraJSON);
                }
                // The ration array uses the same fallback: "rts" first, then "rations".
                try {

                    JSONArray rationsJSON = jsonObject.getJSONArray("rts");
                    rationsList = parseRationsJson(rationsJSON);
                } catch (Exception e) {

                    JSONArray rationsJSON = jsonObject.getJSONArray("rations");
                    rationsList = parseRationsJson(rationsJSON);
                }
            } catch (JSONException e) {
                L.e("AdsMOGO SDK",
                        "Unable to parse response from JSON. This may or may not be fatal.", e);
            } catch (NullPointerException e) {
                L.e("AdsMOGO SDK",
                        "Unable to parse response from JSON. This may or may not be fatal.", e);
            }

            // There is a problem parsing the JSON.
            if ((null == extra) || (null == rationsList) || (null == countryCode)) {
                // A null result tells the caller the parse failed, even when only one of the two
                // parts was missing.
                configData = null;
            } else {
                configData.setExtra(extra);
                configData.setRationList(rationsList);
                configData.setCountryCode(countryCode);
            }
        } else {
            L.i("AdsMOGO SDK", "parseConfigurationString json or countryCode is null");
            configData = null;
        }
        return configData;
    }

    
    /**
     * Each field catches its own failure, so a missing or malformed key only leaves that field at
     * its default, and the other fields still parse.
     */
    public static Extra parseExtraJson(JSONObject json) {
        Extra parsedExtra = new Extra();

        try {

            // Pattern for the int fields: short key, then long key, then a fixed default
            // (cycleTime 30, locationOn 1, transition 6, improveClick 1, closeAdOn 0).
            try {
                parsedExtra.cycleTime = json.getInt("c");
            } catch (Exception e1) {
                try {
                    parsedExtra.cycleTime = json.getInt("cycle_time");
                } catch (Exception e2) {
                    parsedExtra.cycleTime = 30;
                }
            }

            try {
                parsedExtra.locationOn = json.getInt("l");
            } catch (Exception e1) {
                try {
                    parsedExtra.locationOn = json.getInt("location_on");
                } catch (Exception e2) {
                    parsedExtra.locationOn = 1;
                }
            }

            try {
                parsedExtra.transition = json.getInt("t");
            } catch (Exception e1) {
                try {
                    parsedExtra.transition = json.getInt("transition");
                } catch (Exception e2) {
                    parsedExtra.transition = 6;
                }
            }

            try {
                // improveClick defaults to 1, and RationManager reads 1 as click optimization on.
                parsedExtra.improveClick = json.getInt("clk");
            } catch (Exception e1) {
                try {
                    parsedExtra.improveClick = json.getInt("improve_click");
                } catch (Exception e2) {
                    parsedExtra.improveClick = 1;
                }
            }

            try {
                parsedExtra.closeAdOn = json.getInt("clo");
            } catch (Exception e1) {
                try {
                    parsedExtra.closeAdOn = json.getInt("closead_on");
                } catch (Exception e2) {
                    parsedExtra.closeAdOn = 0;
                }
            }
            

            try {
                // adFirst has only a short key and is 0 when absent; RationManager treats the
                // ration whose type equals it as the one shown first.
                parsedExtra.adFirst = json.getInt("adf");//默认值为0
            } catch (Exception e1) {
                parsedExtra.adFirst = 0;
            }
            
            try {
                parsedExtra.timestamp = json.getString("ts");
            } catch (Exception e1) {
                try {
                    parsedExtra.timestamp = json.getString("timestamp");
                } catch (Exception e2) {
                    parsedExtra.timestamp = "";
                }
            }
            try {
                // The version is read as a string and converted: "12" gives 12, and an empty
                // string gives -1. Non-numeric text throws, falls through to the long key, and
                // finally gives -1.
                if (TextUtils.isEmpty(json.getString("ver"))) {
                    parsedExtra.version = -1;
                } else {
                    parsedExtra.version = Integer.valueOf(json.getString("ver"));
                }
            } catch (Exception e1) {
                try {
                    if (TextUtils.isEmpty(json.getString("version"))) {
                        parsedExtra.version = -1;
                    } else {
                        parsedExtra.version = Integer.valueOf(json.getString("version"));
                    }
                } catch (Exception e2) {
                    parsedExtra.version = -1;
                }
            }

            try {
                // The SDK version follows the same path, with 0 as its default.
                if (TextUtils.isEmpty(json.getString("sdk"))) {
                    parsedExtra.SDKversion = 0;
                } else {
                    parsedExtra.SDKversion = Integer.valueOf(json.getString("sdk"));
                }
            } catch (Exception e1) {
                try {
                    if (TextUtils.isEmpty(json.getString("sdkver"))) {
                        parsedExtra.SDKversion = 0;
                    } else {
                        parsedExtra.SDKversion = Integer.valueOf(json.getString("sdkver"));
                    }
                } catch (Exception e2) {
                    parsedExtra.SDKversion = 0;
                }
            }
            
            
            // Package name comes from "pk", then "package", and is otherwise an empty string.
            try {
                try {
                    parsedExtra.packageName = json.getString("pk");
                } catch (Exception e1) {
                    parsedExtra.packageName = json.getString("package");
                }
            } catch (Exception e1) {
                parsedExtra.packageName = "";
            }
            
            try {
                // A hex string under "bc" is taken as it is. Otherwise the long key's value is
                // parsed again as a JSON object with red, green and blue ints, which become six
                // hex digits. If both fail, "000000" is used.
                parsedExtra.bgColor = json.getString("bc");
            } catch (Exception e1) {
                try {
                    JSONObject backgroundColorRgb= new JSONObject(json.getString("background_color_rgb"));
                    parsedExtra.bgColor = RGBToHex(backgroundColorRgb.getInt("red"),backgroundColorRgb.getInt("green"),backgroundColorRgb.getInt("blue"));
                    L.i("AdsMOGO SDK","background_color is :"+parsedExtra.bgColor);
                } catch (Exception e2) {
                    parsedExtra.bgColor = "000000";
                }
            }
            
            
            try {
                // Text colour uses the same scheme, with "FFFFFF" as the fallback.
                parsedExtra.textColor = json.getString("tc");
            } catch (Exception e1) {
                try {
                    JSONObject textColorRgb= new JSONObject(json.getString("text_color_rgb"));
                    parsedExtra.textColor = RGBToHex(textColorRgb.getInt("red"),textColorRgb.getInt("green"),textColorRgb.getInt("blue"));
                    L.i("AdsMOGO SDK","text_color is :"+parsedExtra.textColor);
                } catch (Exception e2) {
                    parsedExtra.textColor = "FFFFFF";
                }
            }

        } catch (Exception e) {
            L.e("AdsMOGO SDK",
                    "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
        }

        return parsedExtra;
    }


    /**
     * Prepares an <code>ArrayList</code> of <code>Ad Network</code> items to be
     * cycled through.
     * 
     * @param json
     *            A <code>JSONArray</code> of <code>JSONObjects</code>
     *            containing the response to extract Ad Network data from.
     * @return A usable format of the given <code>JSONArray</code> returned.
     */
    public static ArrayList<Ration> parseRationsJson(JSONArray json) {
        ArrayList<Ration> rationsList = new ArrayList<Ration>();

        // Step through each <code>JSONObject</code>; one that can't be read is left out.
        for (int i = 0; i < json.length(); i++) {
            // id, type, name, weight, priority and key are required. If neither the short nor the
            // long key exists, the JSONException skips this ration and the loop moves on. Only
            // testmodel has a default.
            try {
                JSONObject jsonObject = json.getJSONObject(i);
                if (null != jsonObject) {
                    Ration parsedRation = new Ration();

                    try {
                        parsedRation.nid = jsonObject.getString("id");
                    } catch (Exception e1) {
                        parsedRation.nid = jsonObject.getString("nid");
                    }
                    int type = 0;
                    try {
                        type = jsonObject.getInt("ty");
                    } catch (Exception e1) {
                        type = jsonObject.getInt("type");
                    }
                    // Types from 1000 to 1499 inclusive mark the ration with isS2s.
                    if(type>=1000&&type<1500){
                    	parsedRation.isS2s = true;
                    }
                    parsedRation.type = type;
                    try {
                        parsedRation.name = jsonObject.getString("n");
                    } catch (Exception e1) {
                        parsedRation.name = jsonObject.getString("nname");
                    }
                    try {
                        parsedRation.weight = jsonObject.getInt("w");
                    } catch (Exception e1) {
                        parsedRation.weight = jsonObject.getInt("weight");
                    }
                    try {
                        parsedRation.priority = jsonObject.getInt("p");
                    } catch (Exception e1) {
                        parsedRation.priority = jsonObject.getInt("priority");
                    }
                    try {
                        int test = 0;
                        try {
                            test = jsonObject.getInt("t");
                        } catch (Exception e1) {
                            test = jsonObject.getInt("testmodel");
                        }
                        // Any non-zero test value turns test mode on; if both keys are missing, it
                        // stays off.
                        parsedRation.testmodel = test != 0;
                    } catch (Exception e) {
                        parsedRation.testmodel = false;
                    }
                    try {
                        parsedRation.key = jsonObject.getString("k");
                    } catch (Exception e1) {
                        parsedRation.key = jsonObject.getString("key");
                    }

                    rationsList.add(parsedRation);

                }
            } catch (JSONException e) {
                L.e("AdsMOGO SDK",
                        "JSONException in parsing config.rations JSON. This may or may not be fatal.",
                        e);
            }
        }

        // Sort the list.
        Collections.sort(rationsList);

        // We're done. Return.
        return rationsList;
    }
    
    
    
    //Convert the RGB to Hex
    private static String RGBToHex(int red,int green,int blue){
        // Joins three two-digit parts: (255, 128, 0) gives "FF8000".
        return toBrowserHexValue(red) + toBrowserHexValue(green) + toBrowserHexValue(blue);
    }

    // Two upper-case hex digits for the lowest byte of the number
    private static String toBrowserHexValue(int number) {
        String hexValue = "00";
        try {
            // Only the low 8 bits are kept, so 256 gives "00" and -1 gives "FF". A single digit is
            // padded, so 5 becomes "05".
            StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
            while (builder.length() < 2) {
                builder.insert(0, "0");
            }
            return builder.toString().toUpperCase();
        } catch (Exception e) {
        }
        return hexValue;
    }


}
