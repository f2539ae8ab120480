/*
 * Fetches attraction bookings, schedules, day schedules, impacted schedules and lookup values from
 * a REST API, and posts day-schedule changes back to it. Each public method builds a Retrofit
 * call, runs it synchronously with execute(), and passes the response to getResponseJson. That
 * method saves the Authorization header as the token and turns non-success codes into exceptions.
 * Fetch methods then read the "data" array and hand it to the nested JSONParse helpers, which map
 * JSON into DTO lists. Because execute() blocks, on Android these methods have to be called off
 * the main thread.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

import com.talrero.parafaithhlibrary.attraction.AttractionBookingDTO;
import com.talrero.parafaithhlibrary.attraction.AttractionScheduleDTO;
import com.talrero.parafaithhlibrary.attraction.DayAttractionScheduleDTO;
import com.talrero.parafaithhlibrary.facility.FacilityMapDTO;
import com.talrero.parafaithhlibrary.facility.FacilityMapDetailsDTO;
import com.talrero.parafaithhlibrary.facility.ProductsAllowedInFacilityDTO;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Wraps a Retrofit ApiService so callers get parsed DTO lists or a boolean instead of raw
 * responses; every failure surfaces as a thrown Exception whose message is meant for display.
 */
public class DataManager {
    /**
     * Used to build PreferencesHandler instances and to show the setup-failure dialogs.
     */
    private Context mContext;
    private ApiService mApiService;
    /**
     * Holds the instance produced by DataManagerBuilder in the public constructor; it stays null
     * if building throws or if the two-argument constructor is used.
     */
    private DataManager mDataManager;
    /**
     * Read by getBaseUrl and reassigned on every token save by updateJWTToken.
     */
    private PreferencesHandler preferencesHandler;
    /**
     * Chooses the scheme in getBaseUrl; it starts true and no method here reassigns it, so URLs
     * are built with https.
     */
    private boolean isSSLCallRequired = true;

    /**
     * Reads the server address from preferences, then builds the Retrofit setup with a 500-second
     * connection timeout and redirects followed.
     */
    public DataManager(Context context) {
        mContext = context;
        // Must be assigned before the builder chain runs, because getBaseUrl reads through this
        // handler while the base URL is being set.
        preferencesHandler = new PreferencesHandler(mContext);
        try {
            // getBaseUrl() is evaluated here, so the stored address and port are read only once,
            // when the object is created.
            mDataManager = new DataManagerBuilder()
                    .setBaseUrl(getBaseUrl())
                    .setRetrofitInterface(ApiService.class)
                    .setInterceptor(new RequestInterceptor())
                    .setConnectionTimeOut(500L, TimeUnit.SECONDS)
                    .setFollowRedirect(true)
                    .build(mContext);
        }catch (Exception e){
            // A build failure is shown in a dialog instead of being thrown, so the constructor
            // still returns and getDataManager then returns null.
            TalreroAlertDialog transactionDBox = new TalreroAlertDialog(mContext, "Rest-Setup Failure", "" + e.getMessage());
            transactionDBox.show();
        }
    }
    /**
     * Package-private path that takes an ApiService directly and skips preferences and the
     * builder; preferencesHandler starts null but updateJWTToken creates its own handler, so token
     * saving still works.
     */
    @SuppressWarnings("unused")
    DataManager(Context context, ApiService apiService) {
        mContext = context;
        mApiService = apiService;
    }

    /**
     * Returns the builder-made instance, or null when that build failed or the two-argument
     * constructor was used.
     */
    public DataManager getDataManager (){
        return mDataManager;
    }

    private String getBaseUrl() {
        String ipAddress = null;
        try {
            // Preference 191 holds the server address, 33 the optional port
            ipAddress = preferencesHandler.getSharedPreferenceValue(191);
            // A null or empty port leaves the address untouched, so the server's default port for
            // the scheme applies.
            String portNumber = preferencesHandler.getSharedPreferenceValue(33);
            // compareTo("") is non-zero for every non-empty string, so this only rejects the empty
            // port value.
            if(portNumber != null  &&  portNumber.compareTo("") != 0){
                ipAddress += ":" + portNumber;
            }
        }catch (Exception e){
            TalreroAlertDialog transactionDBox = new TalreroAlertDialog(mContext, "Rest-Setup Failure", "" + e.getMessage());
            transactionDBox.show();
        }

        // The trailing slash matters because Retrofit requires a base URL that ends in "/".
        return  (isSSLCallRequired ? "https://" + ipAddress + "/api/" : "http://" + ipAddress + "/api/");
    }

    /**
     * Central response check for every call: it updates the stored token, returns the body as a
     * JSONObject on a 2xx code, and otherwise throws an Exception with a user-facing message.
     */
    private JSONObject getResponseJson(Response<ResponseBody> response) throws Exception {
        // Runs before the success check, so error responses also overwrite the saved token; OkHttp
        // returns null for a missing header, and that null is passed on to the preference store.
        updateJWTToken(response.headers().get("Authorization"));

        if (response.isSuccessful()) {
            // The body stream can be read only once, and it must hold a JSON object; an array or
            // plain text makes the JSONObject constructor throw JSONException.
            return new JSONObject(response.body().string());
        } else {
            // Known codes get fixed messages: 500, 404, 400 and 401. Any other code, e.g. 403,
            // falls through to the HTTP reason phrase from response.message().
            if (response.code() == 500) {
                throw new Exception("Something went wrong");
            } else if (response.code() == 404) {
                throw new Exception("Unknown error occurred. Can not identify the server");
            } else if (response.code() == 400) {
                throw new Exception("Oops!! The request is invalid.");
            } else if (response.code() == 401) {
                throw new Exception("Session Timeout.Login again...");
            } else {
                throw new Exception(response.message());
            }
        }
    }

    /**
     * Persists whatever the server sent in the Authorization header, so the newest token replaces
     * the previous one after every response.
     */
    private void updateJWTToken(String jwtToken) throws PreferencesHandler.SavePreferencesException {
        // Creates a fresh handler each time, which also covers the two-argument constructor where
        // none was created.
        preferencesHandler = new PreferencesHandler(mContext);
        // Preference 184 stores the current JWT token
        preferencesHandler.saveSharedPrefProperty(184, jwtToken);
    }

    /**
     * Fetches bookings from the given date; a response without a "data" array yields an empty list
     * rather than an exception.
     */
    public List<AttractionBookingDTO> getAttractionList(String attractionFromDate) throws Exception {
        // The first argument is passed as the constant true on every call.
        Call<ResponseBody> call = mApiService.getAttractionBooking(true, attractionFromDate);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        // optJSONArray returns null when "data" is missing or is not an array, which is what
        // selects the empty-list branch.
        return jData != null ? JSONParse.parseAttractionBooking(responseJson.optJSONArray("data")) : new ArrayList<AttractionBookingDTO>();
    }

    /**
     * Note the argument order differs from the ApiService call, which takes facilityMapId,
     * bookingProductId, fixedSchedule, the two times, scheduleDate, productsList, then
     * includePast.
     */
    public List<AttractionScheduleDTO> getAttractionScheduleList(String scheduleDate,
                                                                 boolean fixedSchedule,
                                                                 String facilityMapId,
                                                                 String bookingProductId,
                                                                 String scheduleFromTime,
                                                                 String scheduleToTime,
                                                                 String productsList,
                                                                 boolean includePast) throws Exception {

        Call<ResponseBody> call = mApiService.getAttractionSchedule(facilityMapId, bookingProductId,
                fixedSchedule, scheduleFromTime, scheduleToTime, scheduleDate, productsList, includePast);
        // Non-2xx codes throw here before any parsing is attempted.
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        return jData != null ? JSONParse.parseAttractionSchedule(responseJson.optJSONArray("data")) : new ArrayList<AttractionScheduleDTO>();
    }

    /**
     * Parses each element of "data" with parseDayAttractionScheduleDTO in array order; with no
     * "data" array the result is an empty list.
     */
    public List<DayAttractionScheduleDTO> getDayAttractionList(String scheduleFromDate) throws Exception {
        Call<ResponseBody> call = mApiService.getDayAttractionSchedules(true, scheduleFromDate);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        ArrayList<DayAttractionScheduleDTO> dayAttractionScheduleDTOS;
        if (jData != null) {
            dayAttractionScheduleDTOS = new ArrayList<>();
            for (int i = 0; i < jData.length(); i++) {
                // optJSONObject returns the element at index i as an object, and the parser then
                // requires all of its get* fields.
                dayAttractionScheduleDTOS.add(JSONParse.parseDayAttractionScheduleDTO(jData.optJSONObject(i)));
            }
        } else {
            dayAttractionScheduleDTOS = new ArrayList<>();
        }
        return dayAttractionScheduleDTOS;
    }

    /**
     * Sends the list to the move-booking endpoint; true means the call returned 2xx with a JSON
     * object body, and any other outcome arrives as an exception.
     */
    public boolean updateMoveBooking(List<DayAttractionScheduleDTO> dayAttractionScheduleDTOList) throws Exception {
        Call<ResponseBody> call = mApiService.updateMoveBooking(dayAttractionScheduleDTOList);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        return true;
    }

    public boolean postAttractionSchedule(List<DayAttractionScheduleDTO> dayAttractionScheduleDTO, String status) throws Exception {
        // The status string is sent together with the list; the method returns true only after
        // getResponseJson accepts the reply.
        Call<ResponseBody> call = mApiService.postDayAttractionSchedule(dayAttractionScheduleDTO, status);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        return true;
    }

    public boolean moveAttractionSchedule(List<DayAttractionScheduleDTO> dayAttractionScheduleDTOList) throws Exception {
        // Same pattern as updateMoveBooking but against the move-schedule endpoint; the returned
        // boolean is always true, so callers detect failure only through the exception.
        Call<ResponseBody> call = mApiService.moveAttractionSchedule(dayAttractionScheduleDTOList);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        return true;
    }

    /**
     * Returns schedules affected by changing a schedule on the given facility map; it uses the
     * same parser as getAttractionScheduleList, so the same required fields apply.
     */
    public List<AttractionScheduleDTO> getImpactedSchedules(String scheduleDate, int facilityMapId, int attractionScheduleId, int sourceAttractionScheduleId) throws Exception {

        Call<ResponseBody> call = mApiService.getImpactedAttractionSchedule(scheduleDate,facilityMapId,attractionScheduleId,sourceAttractionScheduleId);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        return jData != null ? JSONParse.parseAttractionSchedule(responseJson.optJSONArray("data")) : new ArrayList<AttractionScheduleDTO>();
    }

    /**
     * Fetches values for one lookup name and flattens them into a single list; no "data" array
     * yields an empty list.
     */
    public ArrayList<LookupValuesDTO> getLookupValue(String lookupname) throws Exception{
        // The first argument is passed as the constant true.
        Call<ResponseBody> call = mApiService.getLookUpValue(true,lookupname);
        JSONObject responseJson = getResponseJson(call.execute());
        JSONArray jData = responseJson.optJSONArray("data");
        return jData != null ? JSONParse.parseLookUpValue(responseJson.optJSONArray("data")) : new ArrayList<LookupValuesDTO>();
    }

    /**
     * Stateless static mappers from org.json objects to DTOs; get* reads make a field required (a
     * missing or mistyped value throws JSONException and aborts the whole list), while opt* reads
     * fall back to 0, false, "" or NaN.
     */
    private static class JSONParse {
        
        /**
         * Each outer element is a group holding a "LookupValuesDTOList" array; inner values are
         * appended in order, e.g. groups with 3 and 2 values give a 5-element list.
         */
        public static ArrayList<LookupValuesDTO> parseLookUpValue(JSONArray jOuterDataList) throws JSONException {
            ArrayList<LookupValuesDTO> lookupValuesDTOs = new ArrayList<>();
            for(int i = 0 ; i < jOuterDataList.length(); i++){
                JSONObject jOuterArrayObject = (jOuterDataList).getJSONObject(i);
                // Required: an outer element without this array throws and no partial list is
                // returned.
                JSONArray lookUpValueArray = jOuterArrayObject.getJSONArray("LookupValuesDTOList");
                for (int j = 0; j < lookUpValueArray.length(); j++) {
                    JSONObject jInnerArrayObject = (lookUpValueArray).getJSONObject(j);

                    int LookupValueId = jInnerArrayObject.getInt("LookupValueId");
                    int LookupId = jInnerArrayObject.getInt("LookupId");
                    String LookupName = jInnerArrayObject.getString("LookupName");
                    String LookupValue = jInnerArrayObject.getString("LookupValue");
                    // Description is the only optional field here; optString yields "" when it is
                    // absent.
                    String Description = jInnerArrayObject.optString("Description");
                    boolean SynchStatus = jInnerArrayObject.getBoolean("SynchStatus");
                    String Guid = jInnerArrayObject.getString("Guid");
                    int SiteId = jInnerArrayObject.getInt("SiteId");

                    lookupValuesDTOs.add(new LookupValuesDTO(LookupValueId,LookupId,LookupName,LookupValue,Description,SynchStatus,Guid,SiteId));

                }
            }
            return lookupValuesDTOs;
        }

        /**
         * Builds one AttractionBookingDTO per array element, in order; PromotionId, the two times,
         * Identifier, TrxId, LineId, Guid, SiteId and AttractionProductId are required, while the
         * rest default.
         */
        public static List<AttractionBookingDTO> parseAttractionBooking(JSONArray jsonElements) throws JSONException {
            List<AttractionBookingDTO> attractionBookingDTO = new ArrayList<>();

            for (int i = 0; i < jsonElements.length(); i++) {
                JSONObject jsonAttractionObject = jsonElements.getJSONObject(i);
                AttractionBookingDTO booking = new AttractionBookingDTO();
                booking.setBookingId(jsonAttractionObject.optInt("BookingId"));
                booking.setAttractionScheduleId(jsonAttractionObject.optInt("AttractionScheduleId"));
                booking.setDayAttractionScheduleId(jsonAttractionObject.optInt("DayAttractionScheduleId"));
                booking.setAttractionScheduleName(jsonAttractionObject.optString("AttractionScheduleName"));
                booking.setScheduleFromDate(jsonAttractionObject.optString("ScheduleFromDate"));
                booking.setScheduleToDate(jsonAttractionObject.optString("ScheduleToDate"));
                booking.setAttractionPlayId(jsonAttractionObject.optInt("AttractionPlayId"));
                booking.setAttractionPlayName(jsonAttractionObject.optString("AttractionPlayName"));
                // optDouble yields NaN, not 0, when Price is absent or not numeric.
                booking.setPrice(jsonAttractionObject.optDouble("Price"));
                booking.setPromotionId(jsonAttractionObject.getInt("PromotionId"));
                booking.setScheduleFromTime(jsonAttractionObject.getString("ScheduleFromTime"));
                booking.setScheduleToTime(jsonAttractionObject.getString("ScheduleToTime"));
                booking.setIdentifier(jsonAttractionObject.getInt("Identifier"));
                booking.setTrxId(jsonAttractionObject.getInt("TrxId"));
                booking.setLineId(jsonAttractionObject.getInt("LineId"));

                // isNull is true for both a missing key and a JSON null, so in either case the DTO
                // keeps its own default for booked units.
                if(!jsonAttractionObject.isNull("BookedUnits"))
                    booking.setBookedUnits(jsonAttractionObject.getInt("BookedUnits"));

                // Same rule for available units: they are set only when the server sends a
                // non-null value.
                if(!jsonAttractionObject.isNull("AvailableUnits"))
                    booking.setAvailableUnits(jsonAttractionObject.getInt("AvailableUnits"));

                booking.setExpiryDate(jsonAttractionObject.optString("ExpiryDate"));
                booking.setGuid(jsonAttractionObject.getString("Guid"));
                booking.setSiteId(jsonAttractionObject.getInt("SiteId"));
                booking.setFacilityMapId(jsonAttractionObject.optInt("FacilityMapId"));
                booking.setAttractionProductId(jsonAttractionObject.getInt("AttractionProductId"));
                // A booking without its day schedule, or with it null, keeps no day schedule.
                if(!jsonAttractionObject.isNull("DayAttractionScheduleDTO"))
                    booking.setDayAttractionScheduleDTO(parseDayAttractionScheduleDTO(jsonAttractionObject.getJSONObject("DayAttractionScheduleDTO")));
                // A missing IsChanged or IsChangedRecursive flag reads as false.
                booking.setChanged(jsonAttractionObject.optBoolean("IsChanged"));
                booking.setChangedRecursive(jsonAttractionObject.optBoolean("IsChangedRecursive"));
                attractionBookingDTO.add(booking);
            }
            return attractionBookingDTO;
        }

        /**
         * Maps one day-schedule object; the date fields, status, reference, IsActive, Guid,
         * SiteId, Blocked, FacilityProductId and AttractionPlayId are required.
         */
        private static DayAttractionScheduleDTO parseDayAttractionScheduleDTO(JSONObject optJSONObject) throws JSONException {

            int DayAttractionScheduleId = optJSONObject.optInt("DayAttractionScheduleId");
            int AttractionScheduleId = optJSONObject.optInt("AttractionScheduleId");
            int FacilityMapId = optJSONObject.optInt("FacilityMapId");
            String ScheduleDate = optJSONObject.getString("ScheduleDate");
            String ScheduleStatus = optJSONObject.getString("ScheduleStatus");
            String ExternalSystemReference = optJSONObject.getString("ExternalSystemReference");
            boolean IsActive = optJSONObject.getBoolean("IsActive");
            String Guid = optJSONObject.getString("Guid");
            String ScheduleDateTime = optJSONObject.getString("ScheduleDateTime");
            int SiteId = optJSONObject.getInt("SiteId");
            boolean Blocked = optJSONObject.getBoolean("Blocked");
            int FacilityProductId = optJSONObject.getInt("FacilityProductId");
            String ScheduleToDateTime = optJSONObject.optString("ScheduleToDateTime");
            int AttractionPlayId = optJSONObject.getInt("AttractionPlayId");
            String AttractionPlayName = optJSONObject.optString("AttractionPlayName");
            String AttractionScheduleName = optJSONObject.optString("AttractionScheduleName");
            // The times are read as numbers and turned into text, e.g. 9.5 becomes "9.5", 10
            // becomes "10.0", and a missing value becomes "NaN".
            String ScheduleFromTime = String.valueOf(optJSONObject.optDouble("ScheduleFromTime"));
            String ScheduleToTime = String.valueOf(optJSONObject.optDouble("ScheduleToTime"));
            String Remarks = optJSONObject.optString("Remarks");
            boolean IsChanged = optJSONObject.optBoolean("IsChanged");

            // The constructor takes these values positionally, so the order here must match the
            // DTO constructor parameter by parameter.
            return new DayAttractionScheduleDTO(DayAttractionScheduleId, AttractionScheduleId, FacilityMapId, ScheduleDate, ScheduleStatus,
                    ExternalSystemReference, IsActive, Guid, ScheduleDateTime, SiteId, Blocked, FacilityProductId, ScheduleToDateTime,
                    AttractionPlayId, AttractionPlayName, AttractionScheduleName, ScheduleFromTime, ScheduleToTime, Remarks, IsChanged);
        }

        /**
         * Builds one AttractionScheduleDTO per element; every schedule must carry a FacilityMapDTO
         * object, or the whole list fails.
         */
        public static List<AttractionScheduleDTO> parseAttractionSchedule(JSONArray jsonElements) throws JSONException {
            List<AttractionScheduleDTO> attractionScheduleDTOList = new ArrayList<>();

            for (int i = 0; i < jsonElements.length(); i++) {
                JSONObject jsonAttractionObject = jsonElements.getJSONObject(i);
                AttractionScheduleDTO attractionScheduleDTO = new AttractionScheduleDTO();
                attractionScheduleDTO.setFacilityMapId(jsonAttractionObject.optInt("FacilityMapId"));
                attractionScheduleDTO.setFacilityMapName(jsonAttractionObject.optString("FacilityMapName"));
                attractionScheduleDTO.setMasterScheduleName(jsonAttractionObject.optString("MasterScheduleName"));
                attractionScheduleDTO.setMasterScheduleId(jsonAttractionObject.optInt("MasterScheduleId"));
                attractionScheduleDTO.setScheduleId(jsonAttractionObject.getInt("ScheduleId"));
                attractionScheduleDTO.setScheduleName(jsonAttractionObject.getString("ScheduleName"));
                attractionScheduleDTO.setScheduleFromDate(jsonAttractionObject.getString("ScheduleFromDate"));
                attractionScheduleDTO.setScheduleToDate(jsonAttractionObject.getString("ScheduleToDate"));
                attractionScheduleDTO.setScheduleFromTime(jsonAttractionObject.getString("ScheduleFromTime"));
                attractionScheduleDTO.setScheduleToTime(jsonAttractionObject.getString("ScheduleToTime"));
                attractionScheduleDTO.setFixedSchedule(jsonAttractionObject.optBoolean("FixedSchedule"));
                attractionScheduleDTO.setAttractionPlayId(jsonAttractionObject.getInt("AttractionPlayId"));
                attractionScheduleDTO.setAttractionPlayName(jsonAttractionObject.getString("AttractionPlayName"));
                // Android's getString coerces non-string values to text, so a numeric price such
                // as 12.5 arrives as "12.5".
                attractionScheduleDTO.setAttractionPlayPrice(jsonAttractionObject.getString("AttractionPlayPrice"));
                attractionScheduleDTO.setProductId(jsonAttractionObject.optInt("ProductId"));
                attractionScheduleDTO.setProductName(jsonAttractionObject.getString("ProductName"));
                attractionScheduleDTO.setPrice(jsonAttractionObject.getString("Price"));
                attractionScheduleDTO.setFacilityCapacity(jsonAttractionObject.getInt("FacilityCapacity"));
                attractionScheduleDTO.setRuleUnits(jsonAttractionObject.optString("RuleUnits"));
                attractionScheduleDTO.setTotalUnits(jsonAttractionObject.getInt("TotalUnits"));
                // Booked units are kept as text, while total and available units are read as ints.
                attractionScheduleDTO.setBookedUnits(jsonAttractionObject.getString("BookedUnits"));
                attractionScheduleDTO.setAvailableUnits(jsonAttractionObject.getInt("AvailableUnits"));
                attractionScheduleDTO.setDesiredUnits(jsonAttractionObject.optString("DesiredUnits"));
                attractionScheduleDTO.setCategoryId(jsonAttractionObject.optInt("CategoryId"));
                attractionScheduleDTO.setPromotionId(jsonAttractionObject.optInt("PromotionId"));
                attractionScheduleDTO.setSeats(jsonAttractionObject.optString("Seats"));
                attractionScheduleDTO.setSiteId(jsonAttractionObject.optInt("SiteId"));
                // getJSONObject throws on a missing or null FacilityMapDTO, so that nested object
                // is required rather than optional.
                attractionScheduleDTO.setFacilityMapDTOObject(parseFacilityMapDTO(jsonAttractionObject.getJSONObject("FacilityMapDTO")));
                attractionScheduleDTO.setDayAttractionScheduleId(jsonAttractionObject.optInt("DayAttractionScheduleId"));
                attractionScheduleDTO.setChanged(jsonAttractionObject.optBoolean("IsChanged"));
                attractionScheduleDTOList.add(attractionScheduleDTO);
            }
            return attractionScheduleDTOList;
        }

        /**
         * Maps the facility map and its two nested lists; both arrays are required, though either
         * may be empty.
         */
        private static FacilityMapDTO parseFacilityMapDTO(JSONObject jsonObject) throws JSONException {
            FacilityMapDTO facilityMapDTO = new FacilityMapDTO();
            facilityMapDTO.setFacilityMapId(jsonObject.optInt("FacilityMapId"));
            facilityMapDTO.setFacilityMapName(jsonObject.optString("FacilityMapName"));
            facilityMapDTO.setMasterScheduleId(jsonObject.optInt("MasterScheduleId"));
            facilityMapDTO.setCancellationProductId(jsonObject.getInt("CancellationProductId"));
            facilityMapDTO.setGraceTime(jsonObject.getString("GraceTime"));
            facilityMapDTO.setActive(jsonObject.getBoolean("IsActive"));
            facilityMapDTO.setGuid(jsonObject.getString("Guid"));
            facilityMapDTO.setSiteId(jsonObject.optInt("SiteId"));
            facilityMapDTO.setFacilityCapacity(jsonObject.getInt("FacilityCapacity"));
            // An empty details array gives an empty list, but a missing one throws.
            facilityMapDTO.setFacilityMapDetailsDTOList(parseFacilityMapDetailsDTOList(jsonObject.getJSONArray("FacilityMapDetailsDTOList")));
            facilityMapDTO.setProductsAllowedInFacilityDTOList(parseListOfProductFacility(jsonObject.getJSONArray("ProductsAllowedInFacilityDTOList")));
            facilityMapDTO.setChanged(jsonObject.optBoolean("IsChanged"));
            facilityMapDTO.setChangedRecursive(jsonObject.optBoolean("IsChangedRecursive"));
            return facilityMapDTO;
        }

        /**
         * Maps each facility detail in order; FacilityMapDetailId, FacilityId, FacilityName and
         * IsActive are required.
         */
        private static ArrayList<FacilityMapDetailsDTO> parseFacilityMapDetailsDTOList(JSONArray jArray) throws JSONException {
            ArrayList<FacilityMapDetailsDTO> facilityMapDetailsDTOS = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                FacilityMapDetailsDTO facilityMapDetailsDTO = new FacilityMapDetailsDTO();
                facilityMapDetailsDTO.setFacilityMapDetailId(jsonObject.getInt("FacilityMapDetailId"));
                facilityMapDetailsDTO.setFacilityMapId(jsonObject.optInt("FacilityMapId"));
                facilityMapDetailsDTO.setFacilityId(jsonObject.getInt("FacilityId"));
                facilityMapDetailsDTO.setFacilityName(jsonObject.getString("FacilityName"));
                facilityMapDetailsDTO.setActive(jsonObject.getBoolean("IsActive"));
                facilityMapDetailsDTO.setChanged(jsonObject.optBoolean("IsChanged"));
                facilityMapDetailsDTOS.add(facilityMapDetailsDTO);
            }
            return facilityMapDetailsDTOS;
        }

        /**
         * Maps each allowed-product entry; the product name and minimum quantity come from a
         * nested ProductsDTO object, not from the entry itself.
         */
        private static ArrayList<ProductsAllowedInFacilityDTO> parseListOfProductFacility(JSONArray productsAllowedInFacilityDTOList) throws JSONException {
            ArrayList<ProductsAllowedInFacilityDTO> productsAllowedInFacilityDTOS = new ArrayList<>();
            for (int i = 0; i < productsAllowedInFacilityDTOList.length(); i++) {
                JSONObject jsonObject = productsAllowedInFacilityDTOList.getJSONObject(i);
                ProductsAllowedInFacilityDTO productsAllowedInFacilityDTO = new ProductsAllowedInFacilityDTO();
                productsAllowedInFacilityDTO.setProductsAllowedInFacilityMapId(jsonObject.getInt("ProductsAllowedInFacilityMapId"));
                productsAllowedInFacilityDTO.setFacilityMapId(jsonObject.optInt("FacilityMapId"));
                productsAllowedInFacilityDTO.setFacilityMapName(jsonObject.optString("FacilityMapName"));
                productsAllowedInFacilityDTO.setProductsId(jsonObject.getInt("ProductsId"));
                productsAllowedInFacilityDTO.setProductType(jsonObject.getString("ProductType"));
                productsAllowedInFacilityDTO.setDefaultRentalProduct(jsonObject.getBoolean("DefaultRentalProduct"));
                productsAllowedInFacilityDTO.setActive(jsonObject.getBoolean("IsActive"));
                productsAllowedInFacilityDTO.setChanged(jsonObject.optBoolean("IsChanged"));
                // ProductsDTO is required because getJSONObject throws when it is absent; inside
                // it, a missing name reads as "".
                productsAllowedInFacilityDTO.setProductName((jsonObject.getJSONObject("ProductsDTO")).optString("ProductName"));
                // A missing MinimumQuantity inside ProductsDTO reads as 0.
                productsAllowedInFacilityDTO.setMinimumQuantity(jsonObject.getJSONObject("ProductsDTO").optInt("MinimumQuantity"));
                productsAllowedInFacilityDTOS.add(productsAllowedInFacilityDTO);
            }
            return productsAllowedInFacilityDTOS;
        }
    }
}
