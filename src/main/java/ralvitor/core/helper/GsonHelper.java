/*
 * Wraps one shared static Gson instance to turn objects into JSON strings and to parse JSON from
 * strings or readers. The Type overloads handle generic targets such as lists, where a plain Class
 * cannot carry the element type. Every method calls checkGson first, which creates an instance
 * only when the field is null.
 */
package ralvitor.core.helper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * Helper class for Gson
 */
public class GsonHelper {

  private static Gson gson = new Gson();

  public static String getString(Object object) {
    checkGson();
    return gson.toJson(object);
  }

  private static void checkGson() {
    if (gson == null) {
      gson = new Gson();
    }
  }

  public static <T> T parse(String string, Class<T> tClass) {
    checkGson();
    return gson.fromJson(string, tClass);
  }

  public static <T> T parse(InputStreamReader reader, Class<T> tClass) {
    checkGson();
    return gson.fromJson(reader, tClass);
  }

  public static <T> T parse(String string, Type tClass) {
    checkGson();
    return gson.fromJson(string, tClass);
  }

  public static <T> T parse(InputStreamReader reader, Type tClass) {
    checkGson();
    return gson.fromJson(reader, tClass);
  }

}
