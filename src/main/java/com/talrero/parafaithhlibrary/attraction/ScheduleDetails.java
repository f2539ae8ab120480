/*
 * Holds one set of attraction schedules and their day-level schedule records, and builds the
 * lookups a schedule screen needs from them: facility filter lists, a facility id/name map,
 * allowed products without repeats, and status colours. convertListToGson turns both lists into
 * JSON strings and convertGsonToList turns them back. Between those two calls both lists are null,
 * so the methods that read the lists need convertGsonToList first. The id/name lookups read a map
 * that createFacilityNameIdMapping builds. getColorCode and getAllStatus read colours stored by
 * saveColorCode.
 */
package com.talrero.parafaithhlibrary.attraction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrero.parafaithhlibrary.facility.ProductsAllowedInFacilityDTO;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleDetails implements Serializable {

    public static final String INTENT_EXTRA_KEY = "ScheduleDetails";

    public enum Operation{
        MOVE_BOOKING,
        MOVE_SCHEDULE,
        BLOCK_SCHEDULE,
        RESERVE_SCHEDULE
    }


    public static final String IS_GROUP_RESCHEDULE = "isGroupReschedule";

    /**
     * Order matters here. getColorCode picks entries by position: index 1 for the fixed selected
     * default and index 3 for the reschedule case. getAllStatus appends these names after the
     * saved colour keys.
     */
    public static final ArrayList<String> statusType = new ArrayList<>(Arrays.asList(new String[]{"UNAVAILABLE", "SELECTED", "SOLDOUT", "RESCHEDULE"}));
    public static final String FACILITY_EXTRA_KEY = "FacilityMapId";
    public static final String DATE = "selectedDate";
    public static final String TYPE = "FlowType";
    public static String LOOKUP_NAME = "ATTRACTION_SCHEDULE_BACKCOLORS";
    public static ArrayList<String> flowType = new ArrayList<>(Arrays.asList(new String[]{"Sell Attraction Product", "Reschedule Attraction", "Reschedule Booking"}));
    private String selectedAttractionSchedule = null;
    private String dayAttractionSchedules = null;
    private HashMap<String, String> colorCode;
    private boolean checkedPastSchedule = false;
    private HashMap<Integer,AttractionScheduleDTO> hiddenItems = new HashMap<>();

    private List<AttractionScheduleDTO> scheduleDTOsList = new ArrayList<>();

    public int getCount()
    {
        return scheduleDTOsList.size();
    }

    public AttractionScheduleDTO getItemAtIndex(int index)
    {
        return scheduleDTOsList.get(index);
    }

    public ArrayList<String> getAttractionTypes()
    {
        // The array holds "- All -" followed by each schedule's facility name in list order. The
        // LinkedHashSet then drops repeats but keeps first positions, so schedules named A, B, A
        // give [- All -, A, B]. An empty schedule list gives just [- All -].
        String [] facilityArray=new String[scheduleDTOsList.size()+1];
        facilityArray[0]="- All -";
        int count=1;
        for(AttractionScheduleDTO attractionScheduleDTO:scheduleDTOsList)
        {
            facilityArray[count]=attractionScheduleDTO.getFacilityMapName();
            count++;
        }
        Set<String> uniqe = new LinkedHashSet<>(new ArrayList(Arrays.asList(facilityArray)));
        return new ArrayList<>(uniqe);
    }
    private HashMap<String,List<AttractionScheduleDTO>> filterHashMap;
    public HashMap<String,List<AttractionScheduleDTO>> generateFilterAttraction()
    {
        // The map is rebuilt on each call. "- All -" maps to a copy of every schedule, and each
        // facility name maps to its schedules in list order, so schedules A1, B1, A2 give A ->
        // [A1, A2] and B -> [B1].
        filterHashMap = new HashMap<>();
        filterHashMap.put("- All -",new ArrayList<>(scheduleDTOsList));
        for(AttractionScheduleDTO as:scheduleDTOsList)
        {
            if(!filterHashMap.containsKey(as.getFacilityMapName()))
            {
                filterHashMap.put(as.getFacilityMapName(),new ArrayList<>());
            }
            filterHashMap.get(as.getFacilityMapName()).add(as);
        }
        return filterHashMap;
    }

    private HashMap<Integer,String> faciliyIdName;
    public void createFacilityNameIdMapping()
    {
        faciliyIdName = new HashMap<>();
        for(AttractionScheduleDTO attractionScheduleDTO :scheduleDTOsList)
        {
            // Only the first name seen for an id is kept.
            if(!faciliyIdName.containsKey(attractionScheduleDTO.getFacilityMapId()))
            {
                faciliyIdName.put(attractionScheduleDTO.getFacilityMapId(),attractionScheduleDTO.getFacilityMapName());
            }
        }
        // This entry is added last, so -1 maps to "- All -" even if a schedule used that id.
        faciliyIdName.put(-1,"- All -");
    }
    public String getFacilityNameById(int Id)
    {
        // Needs createFacilityNameIdMapping to have run first. Any id not in the map also gets "-
        // All -".
        return faciliyIdName.containsKey(Id)?faciliyIdName.get(Id):"- All -";
    }

    public HashMap<Integer,String> getHashMap()
    {
        return faciliyIdName;
    }
    public int getFacilityByName(String name)
    {
        // Linear scan of the id/name map. When several ids share a name, the one returned is
        // whichever the HashMap yields first. An unknown name returns -1, the same id that "- All
        // -" has.
        for (Map.Entry<Integer, String> entry : faciliyIdName.entrySet()) {
            if (entry.getValue().equals(name))
            {
                return entry.getKey();
            }
        }
        return -1;
    }

    private List<DayAttractionScheduleDTO> dayAttractionScheduleDTOList = new ArrayList<>();




    public  void convertListToGson() {

        // Stores both lists as JSON strings and nulls the lists. getCount, saveScheduleDetails and
        // the other list readers must therefore wait until convertGsonToList has run.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        selectedAttractionSchedule = gson.toJson(scheduleDTOsList);
        dayAttractionSchedules = gson.toJson(dayAttractionScheduleDTOList);
        scheduleDTOsList = null;
        dayAttractionScheduleDTOList = null;


    }

    public void convertGsonToList()
    {
        // Starts from fresh empty lists, so a null string leaves its list empty. Each string is
        // cleared after parsing, so a second call with no convertListToGson in between yields
        // empty lists.
        scheduleDTOsList = new ArrayList<>();
        dayAttractionScheduleDTOList= new ArrayList<>();
        Type scheduleDTOType = new TypeToken<List<AttractionScheduleDTO>>() {}.getType();
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        if(selectedAttractionSchedule!=null)
        {
            ArrayList<AttractionScheduleDTO> attractionScheduleDTOs = gson.fromJson(selectedAttractionSchedule, scheduleDTOType);

            scheduleDTOsList.addAll(attractionScheduleDTOs);
            selectedAttractionSchedule = null;
        }
        Type dayAttractionScheduleType = new TypeToken<List<DayAttractionScheduleDTO>>() {}.getType();
        if(dayAttractionSchedules!=null) {

            ArrayList<DayAttractionScheduleDTO> list= gson.fromJson(dayAttractionSchedules, dayAttractionScheduleType);
            dayAttractionScheduleDTOList.addAll(list);
            dayAttractionSchedules = null;
        }
    }
    public ArrayList<ProductsAllowedInFacilityDTO> getProductAllowed()
    {
        // Gathers the allowed products of every schedule's facility map, then keeps only the first
        // entry for each product id. For example, facilities listing products 5, 7 and 7, 9 give
        // 5, 7, 9.
        ArrayList<ProductsAllowedInFacilityDTO>list = new ArrayList<>();
        for(AttractionScheduleDTO attractionScheduleDTO:scheduleDTOsList)
        {
            if(attractionScheduleDTO.getFacilityMapDTOObject().getProductsAllowedInFacilityDTOList().size()>0)
            {
                list.addAll(attractionScheduleDTO.getFacilityMapDTOObject().getProductsAllowedInFacilityDTOList());
            }
        }
        Set<Integer> ids = new HashSet<>();
        ArrayList<ProductsAllowedInFacilityDTO> unique = new ArrayList<>() ;
        for (ProductsAllowedInFacilityDTO productsAllowedInFacilityDTO: list) {
            if (ids.add(productsAllowedInFacilityDTO.getProductsId()))
                unique.add(productsAllowedInFacilityDTO);
        }
        return unique;
    }



    public void saveDayAttractionList(List<DayAttractionScheduleDTO> list)
    {
        // Keeps the caller's list itself rather than a copy.
        dayAttractionScheduleDTOList= list;
    }
    public void saveScheduleDetails(List<AttractionScheduleDTO> list)
    {
        // Copies into the existing list, so the caller's list is not shared. This needs the list
        // to be non-null, which it is not after convertListToGson.
        scheduleDTOsList.clear();
        scheduleDTOsList.addAll(list);
    }
    public void saveColorCode(ArrayList<LookupValuesDTO> colorList) {
        // An empty list leaves any earlier colours in place. When lookup values repeat, the last
        // description wins.
        if(colorList.size()>0){
        colorCode = new HashMap<>();
         for(LookupValuesDTO dto:colorList)
         {
             colorCode.put(dto.getLookupValue(),dto.getDescription());
         }
        }

    }
    public String getColorCode(String tag)
    {
        // Without a saved colour list only the defaults apply.
        HashMap<String, String> colors = colorCode != null ? colorCode : new HashMap<String, String>();
        // A saved entry for the tag wins. Otherwise "SELECTED" gets the fixed value, "RESCHEDULE"
        // gets whatever is saved under RESCHEDULE_IN_PROGRESS, and any other tag gets null; an
        // unsaved "SOLDOUT", for example, yields null.
        return colors.containsKey(tag)?colors.get(tag):tag.compareTo(statusType.get(1))==0?"5,175,247":tag.compareTo(statusType.get(3))==0?colors.get("RESCHEDULE_IN_PROGRESS"):null;
    }

    public List<String> getAllStatus()
    {
        // Stays empty until colours are saved. After that it lists the saved keys in HashMap
        // order, then each statusType name not already among them.
        List<String> status = new ArrayList<>();
        if(colorCode!=null) {
            for (String statusTag : colorCode.keySet()) {
                status.add(statusTag);
            }
            for (String tag : statusType) {
                if (!status.contains(tag)) {
                    status.add(tag);
                }
            }
        }

        return status;
    }


    public DayAttractionScheduleDTO getDayAttractionForId(int dayAttractionID)
    {
        // Returns the first record with a matching id, or null when none matches.
        for(DayAttractionScheduleDTO dayAttractionScheduleDTO:dayAttractionScheduleDTOList)
        {
            if(dayAttractionID==dayAttractionScheduleDTO.getDayAttractionScheduleId())
            {
                return dayAttractionScheduleDTO;
            }
        }
        return null;
    }
    public DayAttractionScheduleDTO getDayAttractionForFacilityMapId(int facilityMapId)
    {
        // Same linear search, by facility map id; only the first of several records for one
        // facility is returned.
        for(DayAttractionScheduleDTO dayAttractionScheduleDTO:dayAttractionScheduleDTOList)
        {
            if(facilityMapId==dayAttractionScheduleDTO.getFacilityMapId())
            {
                return dayAttractionScheduleDTO;
            }
        }
        return null;
    }
}
