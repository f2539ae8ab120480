// Stand-in for the back office's reservation schedule web method: GetCurrentScheduleDetails
// answers with the schedules of stubs/data/schedules.json whose fields equal every request
// parameter named like a schedule field, each as one element with the 22 schedule fields (an
// unset value, e.g. BookedUnits of an unbooked schedule, goes out as xsi:nil).
package backoffice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class ScheduleMethods {

    static void register(BackOfficeServer server) {
        server.methodWithoutResult("GetCurrentScheduleDetails", ScheduleMethods::currentScheduleDetails);
    }

    private static String currentScheduleDetails(BackOfficeServer server, Element request) throws Exception {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> schedule : BackOfficeServer.table("schedules")) {
            if (matches(schedule, request)) {
                matching.add(schedule);
            }
        }
        return BackOfficeServer.rows("ScheduleDetailsDTO", matching);
    }

    private static boolean matches(Map<String, Object> schedule, Element request) {
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && schedule.containsKey(node.getLocalName())
                    && !String.valueOf(schedule.get(node.getLocalName())).equals(node.getTextContent())) {
                return false;
            }
        }
        return true;
    }
}
