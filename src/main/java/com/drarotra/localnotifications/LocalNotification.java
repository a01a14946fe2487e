package com.drarotra.localnotifications;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class LocalNotification {

  public static final String DEFAULT_ICON_NAME = "default_notification_icon";
  public static final String DEFAULT_ALERT_TYPE_ID = "default";

  private static final String TAG = "DraroTra";

  public String m_alert_type_id;
  public String m_icon_name;
  public long m_fire_date;
  public String m_ticker_text;
  public String m_alert_title;
  public String m_alert_body;
  public Hashtable<String, Object> m_user_info;


  public LocalNotification() { }

  /**
   * Creates a new local notification from the parsed data within.
   *
   * @param json_notification data expected from  {@link LocalNotification} toJson()
   * @throws Exception thrown if a JSONObject cannot be deserialized from the parameter.
   */
  public LocalNotification(String json_notification) throws Exception
  {
    this(new JSONObject(json_notification));
  }

  /**
   * Creates a new local notification from a JSONObject. Parsing errors are
   * logged rather than thrown.
   */
  public LocalNotification(JSONObject json_object)
  {
    // alertTypeId and iconName are optional and have defaults; the other keys are required. A
    // missing required key throws, the exception is only logged, and every field after it stays
    // null or 0.
    try
    {
      // Fall back to the default alert type when none is given.
      if(json_object.has("alertTypeId")){
         m_alert_type_id = json_object.getString("alertTypeId");
       }else{
          m_alert_type_id = DEFAULT_ALERT_TYPE_ID;
      }

      // Fall back to the default icon when none is given.
      if(json_object.has("iconName")){
           m_icon_name = json_object.getString("iconName");
       }
       else{
          m_icon_name = DEFAULT_ICON_NAME;
      }

      // fireDate is read as a long, in whatever units toJson wrote it.
      m_fire_date = json_object.getLong("fireDate");
      m_ticker_text = json_object.getString("tickerText");
      m_alert_title = json_object.getString("alertTitle");
      m_alert_body = json_object.getString("alertBody");
      // userInfo is optional. When it is absent, m_user_info stays null and toJson leaves the key
      // out.
      JSONObject hashObject = json_object.optJSONObject("userInfo");

      // We have to create the userInfo dictionary.
      if(hashObject != null)
      {
        m_user_info = new Hashtable<String, Object>();

        Iterator<String> itr = hashObject.keys();
        while (itr.hasNext())
        {
          String key = itr.next();
          m_user_info.put(key, hashObject.get(key));
        }
      }
    }
    catch (Exception e)
    {
      Log.i(TAG, "error creating LocalNotification: " + e.getMessage());
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == null)
    {
      return false;
    }

    if (o == this)
    {
      return true;
    }

    if (o.getClass() != this.getClass())
    {
      return false;
    }

    LocalNotification ln = (LocalNotification)o;

    // Equality ignores m_user_info.
    return
      (m_fire_date == ln.m_fire_date) &&
      (m_alert_type_id.equals(ln.m_alert_type_id)) &&
      m_ticker_text.equals(ln.m_ticker_text) &&
      m_alert_title.equals(ln.m_alert_title) &&
      m_alert_body.equals(ln.m_alert_body) &&
      m_icon_name.equals(ln.m_icon_name);
  }

  /**
   * Generates a basic hash code for the LocalNotification, based on the hashcodes of its
   * contents.
   */
  @Override
  public int hashCode()
  {
    // Uses only fields that equals also compares, so equal notifications hash equally. The cast
    // keeps only the low 32 bits of the fire date.
    int hash = (int)m_fire_date;
    hash += m_ticker_text.hashCode();
    hash += m_alert_title.hashCode();
    hash += m_alert_body.hashCode();
    return hash;
  }

  /**
   * Generic ID of the local notification, based on the alert type ID
   * @return ID of the local notification.
   */
  public int id(){
    // Notifications with the same alert type id share this id.
    return m_alert_type_id.hashCode();
  }

  /**
   * Converts a LocalNotification object to JSON.
   * <p>
   * Errors while building the JSON are logged, and whatever was built so far
   * is returned.
   *
   * @return the notification serialized as a JSON string.
   */
  public String toJson() {
    JSONObject json_object = new JSONObject();
    try {
      json_object.put("alertTypeId", m_alert_type_id);
      json_object.put("fireDate", m_fire_date);
      json_object.put("tickerText", m_ticker_text);
      json_object.put("alertTitle", m_alert_title);
      json_object.put("alertBody", m_alert_body);
      // Writes the same keys the JSON constructor reads, so the output parses back into an equal
      // notification.
      json_object.put("iconName",m_icon_name);
      if (m_user_info != null) {
        JSONObject hashObject = new JSONObject();
        Enumeration<String> e = m_user_info.keys();
        while (e.hasMoreElements()) {
          String key = e.nextElement();
          Object obj = m_user_info.get(key);
          hashObject.put(key, obj);
        }
        json_object.put("userInfo", hashObject);
      }
    } catch (Exception e) {
      Log.i(TAG, "error converting LocalNotification to JSON: " + e.getMessage() );
    }
    return json_object.toString();
  }

}
