// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

import java.util.List;

import org.bson.Document;

/**
 * Reads a scenario from the document of collection "scenarios" whose "id" is its label:
 * "name", "time_step" (s) and "vessels", each with "id", "name", "linear_position" [x, y, z],
 * "angular_position" [roll, pitch, yaw] in degrees, "thrusters" ("id", "name",
 * "effective_rotation", "effective_pitch_over_diameter", "effective_angle", "current_power") and
 * "rudders" ("id", "name").
 */
public class serializer {

    private final data_source mSource;

    serializer(data_source source) {
        mSource = source;
    }

    public scenario deserialize_scenario(String label) {
        Document document = mSource.database().getCollection("scenarios")
                .find(new Document("id", label)).first();
        vessel_vector vessels = new vessel_vector();
        for (Document v : document.getList("vessels", Document.class)) {
            vessel vessel = new vessel(v.getString("id"), v.getString("name"),
                    vec3(v, "linear_position"), vec3(v, "angular_position"));
            for (Document t : v.getList("thrusters", Document.class))
                vessel.get_thrusters().add(new thruster(vessel, t.getString("id"), t.getString("name"),
                        number(t, "effective_rotation"), number(t, "effective_pitch_over_diameter"),
                        number(t, "effective_angle"), number(t, "current_power")));
            for (Document r : v.getList("rudders", Document.class))
                vessel.get_rudders().add(new rudder(vessel, r.getString("id"), r.getString("name")));
            vessels.add(vessel);
        }
        return new scenario(label, document.getString("name"), number(document, "time_step"), vessels);
    }

    private static double number(Document document, String key) {
        return ((Number) document.get(key)).doubleValue();
    }

    private static float_vec3 vec3(Document document, String key) {
        List<Number> values = document.getList(key, Number.class);
        return new float_vec3(values.get(0).floatValue(), values.get(1).floatValue(), values.get(2).floatValue());
    }
}
