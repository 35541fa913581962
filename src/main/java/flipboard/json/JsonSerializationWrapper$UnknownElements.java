/*
 * Walks a model object graph and its JSON tree side by side, in one of two directions. collect
 * copies JSON keys that a model class does not bind into the object's "_more" map, and restore
 * copies "_more" entries into the tree wherever no key of that name exists. Lists are paired by
 * index, maps by key, and model objects by their bound property names, whose values are read from
 * the Java fields by reflection. The property names of each class are looked up once and cached in
 * a concurrent map, so one instance can be shared by many reads and writes.
 */
package flipboard.json;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moves JSON elements that a model class has no field for into its "_more" map when reading, and
 * back into the JSON when writing. The walk goes down through the fields, lists and maps of the model
 * objects (classes of the flipboard packages), so nested models keep their elements too.
 */
class JsonSerializationWrapper$UnknownElements {
    /**
     * The field may be declared on the model class or on one of its superclasses, and it only
     * takes part in the walk when it holds a Map.
     */
    static final String MORE_FIELD = "_more";

    private final ObjectMapper mapper;
    /**
     * Maps each class to the JSON property names the mapper binds for it; properties fills it the
     * first time a class is met.
     */
    private final Map<Class<?>, Set<String>> propertiesByClass = new ConcurrentHashMap<Class<?>, Set<String>>();

    JsonSerializationWrapper$UnknownElements(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Copies the elements of the JSON that the objects' classes do not bind into their "_more" maps.
     */
    void collect(Object object, JsonNode node) throws IOException {
        walk(object, node, true);
    }

    /**
     * Adds the entries of the objects' "_more" maps to the JSON, where it has no element of that name.
     */
    void restore(Object object, JsonNode node) throws IOException {
        walk(object, node, false);
    }

    /**
     * Goes down the objects and the JSON together, collecting or restoring at each model object.
     */
    private void walk(Object object, JsonNode node, boolean collecting) throws IOException {
        // A missing side ends the walk for this branch, for example a null field or a JSON key
        // that is not in the tree.
        if (object == null || node == null) {
            return;
        }
        if (object instanceof List) {
            List<?> list = (List<?>) object;
            if (node.isArray()) {
                // Pairs elements only up to the shorter of the two lengths: a 3-element list
                // against a 2-element array walks indexes 0 and 1.
                for (int i = 0; i < list.size() && i < node.size(); i++) {
                    walk(list.get(i), node.get(i), collecting);
                }
            }
            return;
        }
        if (object instanceof Map) {
            // A Map whose class counts as a model, such as FLObject, is skipped entirely, because
            // the method returns either way. Keys go through String.valueOf so that non-string
            // keys can match JSON names.
            if (node.isObject() && !isModel(object.getClass())) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                    walk(entry.getValue(), node.get(String.valueOf(entry.getKey())), collecting);
                }
            }
            return;
        }
        Class<?> cls = object.getClass();
        // Values whose class is not a model (strings, numbers, library types) stop here, and so do
        // model objects that face a non-object JSON node.
        if (!isModel(cls) || !node.isObject()) {
            return;
        }
        Set<String> properties = properties(cls);
        Map<String, Object> more = moreMap(object);
        // Without a Map-valued _more field the object cannot hold leftover keys, but its
        // properties are still walked below.
        if (more != null && collecting) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (!properties.contains(field.getKey())) {
                    // Each leftover is converted to plain Java values (maps, lists, strings,
                    // numbers), and an existing entry of the same name is overwritten. For
                    // example, JSON {"title":"x","badge":1} on a class that binds only title puts
                    // badge→1 into _more.
                    more.put(field.getKey(), mapper.treeToValue(field.getValue(), Object.class));
                }
            }
        } else if (more != null) {
            // The cast holds because node.isObject() was checked above.
            ObjectNode objectNode = (ObjectNode) node;
            for (Map.Entry<String, Object> entry : more.entrySet()) {
                // Keys the mapper already wrote take precedence, so a _more entry of the same name
                // is dropped rather than written twice.
                if (!objectNode.has(entry.getKey())) {
                    objectNode.set(entry.getKey(), mapper.valueToTree(entry.getValue()));
                }
            }
        }
        // Goes down through each bound property by reading the Java field of the same name. A
        // property whose JSON name differs from its field name, or that only a getter backs, gets
        // null from fieldValue and is not walked.
        for (String name : properties) {
            Object value = fieldValue(object, name);
            if (value != null) {
                walk(value, node.get(name), collecting);
            }
        }
    }

    private static boolean isModel(Class<?> cls) {
        // Decided by the package prefix alone, so every class in a flipboard package counts,
        // whether or not it is a model.
        return cls.getName().startsWith("flipboard.");
    }

    /**
     * The JSON names of the properties the mapper binds for the class.
     */
    private Set<String> properties(Class<?> cls) {
        // There is no lock between the check and the put, so two threads may look up the same
        // class at once; that only repeats the work.
        Set<String> properties = propertiesByClass.get(cls);
        if (properties == null) {
            properties = new HashSet<String>();
            // Uses the deserialization view, so the names are the ones the mapper accepts when
            // reading, including renamed properties.
            BeanDescription description = mapper.getDeserializationConfig().introspect(mapper.constructType(cls));
            for (BeanPropertyDefinition property : description.findProperties()) {
                properties.add(property.getName());
            }
            propertiesByClass.put(cls, properties);
        }
        return properties;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> moreMap(Object object) {
        // Null when the class has no _more field or the field holds null or a non-Map; walk then
        // neither collects nor restores for this object.
        Object more = fieldValue(object, MORE_FIELD);
        return more instanceof Map ? (Map<String, Object>) more : null;
    }

    private static Object fieldValue(Object object, String name) {
        // Searches from the runtime class up to Object, leaving Object itself out, so fields
        // declared on superclasses are found. When several classes declare the name, the one
        // nearest the runtime class wins.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // A static field of that name ends the search with null, so class-wide state is
                // never read as an object's value.
                if (Modifier.isStatic(field.getModifiers())) {
                    return null;
                }
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure reads as a missing value, not as an error.
                return null;
            }
        }
        return null;
    }
}
