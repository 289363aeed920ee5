/*
 * Stand-in for fr.arnaudguyon.xmltojsonlib.XmlToJson (XML-to-JSON converter), written for this
 * app. It reads the XML with the platform's XmlPullParser (android.util.Xml.newPullParser()) and
 * builds an org.json.JSONObject:
 *   - the root element becomes the one key of the result;
 *   - an element with neither attributes nor child elements becomes its trimmed text (a
 *     string, "" when empty);
 *   - any other element becomes an object: each attribute a string value, each child element
 *     a key, and its trimmed text, if any, under "content";
 *   - sibling elements of the same name become a JSONArray, as does every element on a path
 *     given to Builder.forceList (e.g. "/QUOTE-LIST/QUOTE"), even when it occurs once.
 * Values stay strings; the callers read them with optString/getString.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlToJson {

  private static final String CONTENT = "content";

  @Nullable
  private final JSONObject json;

  private XmlToJson(@Nullable JSONObject json) {
    this.json = json;
  }

  /** The converted document, or null when the input was not well-formed XML. */
  @Nullable
  public JSONObject toJson() {
    return json;
  }

  @NonNull
  @Override
  public String toString() {
    return String.valueOf(json);
  }

  public static class Builder {

    private final String xml;
    private final Set<String> forcedLists = new HashSet<>();

    public Builder(@NonNull String xml) {
      this.xml = xml;
    }

    /** Makes the elements at this path ("/root/child/...") a JSONArray even when single. */
    @NonNull
    public Builder forceList(@NonNull String path) {
      forcedLists.add(path);
      return this;
    }

    @NonNull
    public XmlToJson build() {
      try {
        Element root = parse(xml);
        if (root == null) {
          return new XmlToJson(null);
        }
        JSONObject result = new JSONObject();
        put(result, root, "");
        return new XmlToJson(result);
      } catch (XmlPullParserException | IOException | JSONException e) {
        return new XmlToJson(null);
      }
    }

    private void put(JSONObject target, Element element, String parentPath) throws JSONException {
      String path = parentPath + "/" + element.name;
      Object value = valueOf(element, path);
      if (forcedLists.contains(path)) {
        target.put(element.name, new JSONArray().put(value));
      } else {
        target.put(element.name, value);
      }
    }

    private Object valueOf(Element element, String path) throws JSONException {
      String text = element.text.toString().trim();
      if (element.attributes.isEmpty() && element.children.isEmpty()) {
        return text;
      }
      JSONObject object = new JSONObject();
      for (Map.Entry<String, String> attribute : element.attributes.entrySet()) {
        object.put(attribute.getKey(), attribute.getValue());
      }
      // Children grouped by name, in the order each name first occurs.
      Map<String, List<Element>> byName = new LinkedHashMap<>();
      for (Element child : element.children) {
        List<Element> group = byName.get(child.name);
        if (group == null) {
          group = new ArrayList<>();
          byName.put(child.name, group);
        }
        group.add(child);
      }
      for (Map.Entry<String, List<Element>> group : byName.entrySet()) {
        String childPath = path + "/" + group.getKey();
        if (group.getValue().size() == 1 && !forcedLists.contains(childPath)) {
          object.put(group.getKey(), valueOf(group.getValue().get(0), childPath));
        } else {
          JSONArray array = new JSONArray();
          for (Element child : group.getValue()) {
            array.put(valueOf(child, childPath));
          }
          object.put(group.getKey(), array);
        }
      }
      if (!text.isEmpty()) {
        object.put(CONTENT, text);
      }
      return object;
    }

    @Nullable
    private static Element parse(String xml) throws XmlPullParserException, IOException {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new StringReader(xml));
      List<Element> open = new ArrayList<>();
      Element root = null;
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          Element element = new Element(parser.getName());
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
          }
          if (open.isEmpty()) {
            root = element;
          } else {
            open.get(open.size() - 1).children.add(element);
          }
          open.add(element);
        } else if (event == XmlPullParser.END_TAG) {
          open.remove(open.size() - 1);
        } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
          open.get(open.size() - 1).text.append(parser.getText());
        }
      }
      return root;
    }
  }

  private static final class Element {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<Element> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    Element(String name) {
      this.name = name;
    }
  }
}
