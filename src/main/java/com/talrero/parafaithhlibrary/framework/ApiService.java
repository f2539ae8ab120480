/*
 * Declares the Retrofit HTTP endpoints for reading and changing attraction bookings, attraction
 * schedules, day attraction schedules and lookup values. Each method returns a Call<ResponseBody>,
 * so nothing is sent until the caller executes or enqueues it, and the caller must parse the raw
 * body. Paths are relative and resolve against the base URL of the Retrofit instance that creates
 * the implementation. List bodies are serialized by that instance's converter.
 */
package com.talrero.parafaithhlibrary.framework;

import com.talrero.parafaithhlibrary.attraction.DayAttractionScheduleDTO;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Dates and times in these calls are passed as preformatted strings, so their format must
     * match what the server expects.
     */
    @GET("Transaction/AttractionBookings/")
    Call<ResponseBody> getAttractionBooking(@Query("loadChildRecords") boolean loadChildRecords,
                                            @Query("attractionFromDate") String attractionFromDate);

    /**
     * Retrofit omits a query parameter whose String value is null, but the two booleans are always
     * sent. Note that facilityMapId is text here but an int in getImpactedAttractionSchedule.
     */
    @GET("Transaction/TransactionService/AttractionSchedules/")
    Call<ResponseBody> getAttractionSchedule(@Query("facilityMapId") String facilityMapId,
                                             @Query("bookingproductId") String bookingProductId,
                                             @Query("fixedSchedule") boolean fixedSchedule,
                                             @Query("scheduleFromTime") String scheduleFromTime,
                                             @Query("scheduleToTime") String scheduleToTime,
                                             @Query("scheduleDate") String scheduleDate,
                                             @Query("productsList") String productsList,
                                             @Query("includePast") boolean includePast);

    /**
     * Get attraction schedule available for the day
     */
    @GET("Transaction/DayAttractionSchedulesController")
    Call<ResponseBody> getDayAttractionSchedules(@Query("unexpiredRecordsOnly") boolean unexpiredRecordsOnly,
                                                 @Query("fromDate") String fromDate);

    /**
     * Get lookup values by lookup name
     */
    @GET("Configuration/Lookups")
    Call<ResponseBody> getLookUpValue(@Query("isActive") boolean isActive,
                                       @Query("lookupName") String lookupName);

    /**
     * Posts day attraction schedules with the given status
     */
    @POST("Transaction/DayAttractionSchedulesController")
    Call<ResponseBody> postDayAttractionSchedule(@Body List<DayAttractionScheduleDTO> dayAttractionScheduleDTO,
                                                 @Query("status") String status);

    /**
     * Moves attraction schedules to the given day attraction schedules.
     */
    @POST("Transaction/TransactionService/MoveAttractionSchedules")
    Call<ResponseBody> moveAttractionSchedule(@Body List<DayAttractionScheduleDTO> dayAttractionScheduleDTO);

    /**
     * Gets the attraction schedules impacted by moving a schedule
     * to another time slot
     */
    @GET("Transaction/TransactionService/MoveAttractionSchedules")
    Call<ResponseBody> getImpactedAttractionSchedule(@Query("scheduleDate") String scheduleDate,
                                                     @Query("facilityMapId") int facilityMapId,
                                                     @Query("attractionScheduleId") int attractionScheduleId,
                                                     @Query("sourceAttractionScheduleId") int sourceAttractionScheduleId);

    /**
     * Moves attraction bookings to the given day attraction schedules.
     */
    @POST("Transaction/TransactionService/MoveAttractionBookings")
    Call<ResponseBody> updateMoveBooking(@Body List<DayAttractionScheduleDTO> dayAttractionScheduleDTO);

}
