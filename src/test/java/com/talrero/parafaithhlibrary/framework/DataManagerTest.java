/*
 * Tests DataManager's attraction booking and schedule calls against an AttractionRestServer
 * reached over TLS. startServer points the JVM trust store at the server's PKCS12 store, writes
 * its host and port to preference keys 191 and 33 and clears key 184. Only after that does it
 * build the DataManager. Key 184 carries a token: each reply stores a new one and the next request
 * sends it back, which one test checks through server.lastAuthorization(). stopServer clears the
 * trust-store properties so that later tests use the default store.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

import com.talrero.parafaithhlibrary.attraction.AttractionBookingDTO;
import com.talrero.parafaithhlibrary.attraction.AttractionScheduleDTO;
import com.talrero.parafaithhlibrary.attraction.DayAttractionScheduleDTO;
import com.talrero.parafaithhlibrary.attraction.ScheduleDetails;
import com.talrero.parafaithhlibrary.facility.ProductsAllowedInFacilityDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import backoffice.AttractionRestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AttractionRestServer server;
    private DataManager dataManager;

    @Before
    public void startServer() throws Exception {
        server = AttractionRestServer.start();
        // The trust store has to be set before the first request, since the server presents a
        // certificate from its own store.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        PreferencesHandler preferences = new PreferencesHandler(context);
        preferences.saveSharedPrefProperty(191, server.host());
        preferences.saveSharedPrefProperty(33, String.valueOf(server.port()));
        // An empty token means the first request is sent without one from an earlier reply.
        preferences.saveSharedPrefProperty(184, "");
        // getDataManager is called on a new instance, and the object it returns is the one every
        // test uses.
        dataManager = new DataManager(context).getDataManager();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void bookingsFromADateComeWithTheirDaySchedule() throws Exception {
        // From 2030-06-01 exactly one booking comes back, with booking id 401, 4 units and its day
        // schedule.
        List<AttractionBookingDTO> bookings = dataManager.getAttractionList("2030-06-01");

        assertEquals(1, bookings.size());
        assertEquals(401, bookings.get(0).getBookingId());
        assertEquals(4, bookings.get(0).getBookedUnits());
        assertEquals("2030-06-01T10:00:00", bookings.get(0).getDayAttractionScheduleDTO().getScheduleDateTime());
        // the earlier booking has no day schedule
        assertNull(dataManager.getAttractionList("2030-05-20").get(1).getDayAttractionScheduleDTO());
    }

    @Test
    public void schedulesOfAFacilityMapAndDay() throws Exception {
        // With "1" in the third position, two schedules match, each carrying its facility map and
        // the products allowed in it.
        List<AttractionScheduleDTO> schedules = dataManager.getAttractionScheduleList("2030-06-01", true, "1", null,
                null, null, null, false);

        assertEquals(2, schedules.size());
        AttractionScheduleDTO morning = schedules.get(0);
        assertEquals("Morning laser", morning.getScheduleName());
        assertEquals(501, morning.getProductId());
        assertEquals(44, morning.getPromotionId());
        assertEquals(2, morning.getFacilityMapDTOObject().getProductsAllowedInFacilityDTOList().size());
        assertEquals("Party package", morning.getFacilityMapDTOObject().getProductsAllowedInFacilityDTOList().get(1).getProductName());

        // With "10.25" and "11" in the fifth and sixth positions and the facility left null, one
        // schedule remains.
        assertEquals(1, dataManager.getAttractionScheduleList("2030-06-01", true, null, null, "10.25", "11", null, false).size());
        List<AttractionScheduleDTO> impacted = dataManager.getImpactedSchedules("2030-06-01", 1, 102, 101);
        assertEquals(2, impacted.size());
        assertEquals(2, dataManager.getDayAttractionList("2030-06-01").size());
    }

    @Test
    public void writesShowInTheNextRead() throws Exception {
        // A day schedule with id -1 for attraction schedule 102, posted with status BLOCKED; the
        // next day list must return it with that status and blocked set.
        DayAttractionScheduleDTO blocked = new DayAttractionScheduleDTO(-1, 102, 1, "2030-06-01", "OPEN", "", true,
                "day-new", "2030-06-01T12:00:00", 1, true, 501, "2030-06-01T13:00:00", 7, "Laser tag", "Noon laser",
                "12.0", "13.0", "", true);
        assertTrue(dataManager.postAttractionSchedule(List.of(blocked), "BLOCKED"));
        DayAttractionScheduleDTO posted = findDay(dataManager.getDayAttractionList("2030-06-01"), 102);
        assertEquals("BLOCKED", posted.getScheduleStatus());
        assertTrue(posted.isBlocked());

        // The fetched object itself is changed and sent back, and the next read shows the new
        // time.
        posted.setScheduleDateTime("2030-06-01T12:30:00");
        assertTrue(dataManager.moveAttractionSchedule(List.of(posted)));
        assertEquals("2030-06-01T12:30:00",
                findDay(dataManager.getDayAttractionList("2030-06-01"), 102).getScheduleDateTime());

        // Reuses the posted day id for attraction schedule 101; after updateMoveBooking, the
        // booking on 2030-06-01 points at that day id.
        DayAttractionScheduleDTO target = new DayAttractionScheduleDTO(posted.getDayAttractionScheduleId(), 101, 1,
                "2030-06-01", "OPEN", "", true, "day-new", "2030-06-01T12:30:00", 1, false, 501, "", 7, "", "", "12.5", "13.5", "", true);
        assertTrue(dataManager.updateMoveBooking(List.of(target)));
        assertEquals(posted.getDayAttractionScheduleId(),
                dataManager.getAttractionList("2030-06-01").get(0).getDayAttractionScheduleId());
    }

    @Test
    public void eachRepliesTokenIsSentWithTheNextRequestAndFailuresThrowTheirMessage() throws Exception {
        // The lookup call stores a token in key 184; the next call must send exactly that token
        // and then save a new one from its reply.
        dataManager.getLookupValue(ScheduleDetails.LOOKUP_NAME);
        String token = new PreferencesHandler(context).getSharedPreferenceValue(184);
        assertTrue(token.startsWith("token-"));
        dataManager.getDayAttractionList("2030-06-01");
        assertEquals(token, server.lastAuthorization());
        assertNotEquals(token, new PreferencesHandler(context).getSharedPreferenceValue(184));

        // An invalid date comes back as an error whose text is thrown as the exception message.
        assertFails("Oops!! The request is invalid.", "not-a-date");
        // A token the server never issued gives the session-timeout message.
        new PreferencesHandler(context).saveSharedPrefProperty(184, "forged");
        assertFails("Session Timeout.Login again...", "2030-06-01");
    }

    @Test
    public void lookupsAndSchedulesFeedTheScheduleSelection() throws Exception {
        ScheduleDetails details = new ScheduleDetails();
        details.saveColorCode(dataManager.getLookupValue(ScheduleDetails.LOOKUP_NAME));
        details.saveScheduleDetails(dataManager.getAttractionScheduleList("2030-06-01", true, null, null, null, null, null, false));
        // Built after the schedules are saved; the facility names, ids and filter below come from
        // them.
        details.createFacilityNameIdMapping();

        assertEquals("200,0,0", details.getColorCode("BLOCKED"));
        assertEquals("250,200,0", details.getColorCode("RESCHEDULE"));
        // SELECTED has a colour even on a new ScheduleDetails with no lookups saved.
        assertEquals("5,175,247", new ScheduleDetails().getColorCode("SELECTED"));
        assertEquals("Climbing Wall", details.getFacilityNameById(2));
        assertEquals(1, details.getFacilityByName("Laser Arena"));
        assertEquals(1, details.generateFilterAttraction().get("Climbing Wall").size());
        List<Integer> productIds = new ArrayList<Integer>();
        for (ProductsAllowedInFacilityDTO product : details.getProductAllowed()) {
            productIds.add(product.getProductsId());
        }
        // The allowed products gathered from the schedules come out as 501, 502 and 503, in this
        // order.
        assertEquals(List.of(501, 502, 503), productIds);

        // A round trip through Gson keeps all three schedules and their order.
        details.convertListToGson();
        details.convertGsonToList();
        assertEquals(3, details.getCount());
        assertEquals("Morning climb", details.getItemAtIndex(2).getScheduleName());
    }

    /**
     * Fails if the call returns normally; otherwise the exception's message must match exactly.
     */
    private void assertFails(String message, String fromDate) {
        try {
            dataManager.getAttractionList(fromDate);
            fail("expected " + message);
        } catch (Exception expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    /**
     * Returns the first day schedule with the given attraction schedule id, and fails the test
     * when none matches.
     */
    private static DayAttractionScheduleDTO findDay(List<DayAttractionScheduleDTO> days, int attractionScheduleId) {
        for (DayAttractionScheduleDTO day : days) {
            if (day.getAttractionScheduleId() == attractionScheduleId) {
                return day;
            }
        }
        throw new AssertionError("no day schedule of " + attractionScheduleId);
    }
}
