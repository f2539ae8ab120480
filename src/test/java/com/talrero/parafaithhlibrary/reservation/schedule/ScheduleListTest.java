/*
 * Fetches attraction schedules through ScheduleList and Server from a local BackOfficeServer,
 * whose address setUp saves in preference slot 2 before any Server is built. Each fetch appends
 * the returned schedules to the list, so a second fetch extends the indexes instead of replacing
 * them. A reply with no schedules and a server that refuses the connection both raise
 * ScheduleListException, and neither adds lines.
 */
package com.talrero.parafaithhlibrary.reservation.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.talrero.parafaithhlibrary.attraction.AttractionScheduleDTO;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;

import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;

/** Reservation schedules fetched over SOAP from the replacement back office. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    private BackOfficeServer backOffice;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backOffice = BackOfficeServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test builds its Server after this slot is written, so every fetch goes to this back
        // office.
        new PreferencesHandler(activity).saveSharedPrefProperty(2, backOffice.address());
    }

    @After
    public void tearDown() {
        // The null check lets a test stop the server itself and clear the field without causing a
        // second stop here.
        if (backOffice != null) {
            backOffice.stop();
        }
    }

    private static LinkedHashMap<String, Object> params(String name, Object value) {
        // A LinkedHashMap keeps the parameters in the order they were put.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(name, value);
        return params;
    }

    @Test
    public void fetchesTheSchedulesOfAFacilityAndAppendsOnTheNextFetch() throws Exception {
        ScheduleList scheduleList = new ScheduleList();
        // FacilityMapId 1 returns two schedules, at indexes 0 and 1.
        scheduleList.fetchScheduleList(new Server(activity), params("FacilityMapId", 1));

        assertEquals(2, scheduleList.getLineCount());
        AttractionScheduleDTO morning = scheduleList.getSchedule(0);
        assertEquals(101, morning.getScheduleId());
        assertEquals("Laser Arena", morning.getFacilityMapName());
        assertEquals("Morning session", morning.getScheduleName());
        assertEquals("10.00", morning.getScheduleFromTime());
        assertTrue(morning.isFixedSchedule());
        assertEquals("12.5", morning.getAttractionPlayPrice());
        assertEquals("5", morning.getBookedUnits());
        assertEquals(15, morning.getAvailableUnits());
        assertEquals(501, morning.getProductId());
        // no bookings yet: BookedUnits comes back empty and reads as 0
        assertEquals("0", scheduleList.getSchedule(1).getBookedUnits());

        // Fetching by ScheduleId 201 adds one schedule at index 2 and keeps the first two.
        scheduleList.fetchScheduleList(new Server(activity), params("ScheduleId", 201));
        assertEquals(3, scheduleList.getLineCount());
        AttractionScheduleDTO lanes = scheduleList.getSchedule(2);
        assertEquals("Bowling Lanes", lanes.getFacilityMapName());
        assertFalse(lanes.isFixedSchedule());
        assertEquals(2, lanes.getPromotionId());
    }

    @Test
    public void noSchedulesOrNoServerThrowScheduleListException() throws Exception {
        ScheduleList scheduleList = new ScheduleList();
        try {
            // Facility 99 has no schedules, which the list reports as "No transaction found".
            scheduleList.fetchScheduleList(new Server(activity), params("FacilityMapId", 99));
            fail("no schedules for facility 99");
        } catch (ScheduleList.ScheduleListException e) {
            assertEquals("No transaction found", e.getMessage());
        }

        // Clearing the field keeps tearDown from stopping the server a second time.
        backOffice.stop();
        backOffice = null;
        try {
            scheduleList.fetchScheduleList(new Server(activity), params("FacilityMapId", 1));
            fail("the server is stopped");
        } catch (ScheduleList.ScheduleListException e) {
            // Only part of the message is checked, since the text around the refused connection
            // comes from the network layer.
            assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
        }
        // Neither failed fetch added lines.
        assertEquals(0, scheduleList.getLineCount());
    }
}
