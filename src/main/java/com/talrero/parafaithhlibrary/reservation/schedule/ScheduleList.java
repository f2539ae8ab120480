/*
 * Fetches the current schedule details from the server over SOAP and turns each returned element
 * into an AttractionScheduleDTO held in an in-memory list. fetchScheduleList checks the network,
 * makes the call and passes the response to parseScheduleListResponse, which hands each child
 * element to parseScheduleObject. getLineCount and getSchedule then read the list. Every failure
 * along this path reaches the caller as a ScheduleListException carrying only the original
 * message.
 */
package com.talrero.parafaithhlibrary.reservation.schedule;

import android.app.Activity;

import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.attraction.AttractionScheduleDTO;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class ScheduleList {

	/**
	 * Only ever appended to in this class, so calling fetchScheduleList twice adds the second
	 * results after the first.
	 */
	ArrayList<AttractionScheduleDTO> scheduleDetailsDTOList = new ArrayList<AttractionScheduleDTO>();
	public ScheduleList() { }

	public int getLineCount() {
		return this.scheduleDetailsDTOList.size();
	}

	/**
	 * Valid indexes run from 0 to getLineCount() minus 1; any other index throws
	 * IndexOutOfBoundsException.
	 */
	public AttractionScheduleDTO getSchedule(int i) {
		return this.scheduleDetailsDTOList.get(i);
	}

	/**
	 * An inner class, so each instance is tied to a ScheduleList. Its no-argument constructor is
	 * private, so outside code must supply a message.
	 */
	public class ScheduleListException extends Exception {
		private static final long serialVersionUID = 1L;
		private ScheduleListException() {}
		public ScheduleListException(String ExceptionMessage) {
			super(ExceptionMessage);
		}
	};

	public void fetchScheduleList(Server server, LinkedHashMap<String, Object> params) throws ScheduleListException {
		try {
			LinkedHashMap<String, Object> scheduleDetailsRequest = new LinkedHashMap<String, Object>();
			scheduleDetailsRequest.put("GetCurrentScheduleDetails", params);

			// Fails before any server call when no network is available, using the localized
			// message. The context must be an Activity or the cast throws, and that error is
			// wrapped below like any other.
			if (!Utilities.isNetworkAvailable((Activity) server.getContext())) {
				throw new Exception(server.getContext().getResources().getString(R.string.networkUnavailableMsg));
			}

			// params goes to the call exactly as passed, under the operation name
			// GetCurrentScheduleDetails and its SOAP action.
			SoapObject scheduleListSoapObject = (SoapObject) ServerCallHandler.performGenericComplexParamsWSCall(server,
																		"GetCurrentScheduleDetails",
																		"http://semnox.com/GetCurrentScheduleDetails",
																			params, null);
			// A null response is turned into a failure here rather than being passed on to
			// parsing.
			if (scheduleListSoapObject == null) {
				throw new ScheduleListException("Schedule details are empty, please check..");
			}
//			parse the response into the schedule list
			parseScheduleListResponse(scheduleListSoapObject);

		} catch (Exception ex) {
			// Wraps every exception, including the ScheduleListExceptions thrown above, and keeps
			// only its message. A null message becomes the text "null".
			throw new ScheduleListException("" + ex.getMessage());
		}
	}

	private void parseScheduleListResponse(SoapObject scheduleListSoapObject) throws ScheduleListException {

		// A response with no child elements is treated as a failure rather than as an empty list.
		int numberOfProp = scheduleListSoapObject.getPropertyCount();
		if (numberOfProp <= 0) {
			throw new ScheduleListException("No transaction found");
		}

		for(int i=0;i<numberOfProp;i++) {
			// Each child must be a SoapObject; any other kind of child throws ClassCastException,
			// which fetchScheduleList then wraps.
			SoapObject element = (SoapObject) scheduleListSoapObject.getProperty(i);
			parseScheduleObject(element);
		}
	}

	private void parseScheduleObject(SoapObject scheduleSoapObject) throws ScheduleListException {

		// Integer.valueOf and Double.valueOf throw NumberFormatException on text that is not a
		// number. Boolean.valueOf gives false for anything other than "true" in any letter case.
		AttractionScheduleDTO scheduleDetailsDTO = new AttractionScheduleDTO();
		scheduleDetailsDTO.setFacilityMapId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("FacilityMapId")));
		scheduleDetailsDTO.setFacilityMapName(scheduleSoapObject.getPropertyAsString("FacilityMapName"));
		scheduleDetailsDTO.setMasterScheduleId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("MasterScheduleId")));
		scheduleDetailsDTO.setMasterScheduleName(scheduleSoapObject.getPropertyAsString("MasterScheduleName"));
		scheduleDetailsDTO.setScheduleId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("ScheduleId")));
		scheduleDetailsDTO.setScheduleName(scheduleSoapObject.getPropertyAsString("ScheduleName"));
		scheduleDetailsDTO.setScheduleFromDate(scheduleSoapObject.getPropertyAsString("ScheduleFromDate"));
		scheduleDetailsDTO.setScheduleToDate(scheduleSoapObject.getPropertyAsString("ScheduleToDate"));
		scheduleDetailsDTO.setScheduleFromTime(scheduleSoapObject.getPropertyAsString("ScheduleFromTime"));
		scheduleDetailsDTO.setScheduleToTime(scheduleSoapObject.getPropertyAsString("ScheduleToTime"));
		scheduleDetailsDTO.setFixedSchedule(Boolean.valueOf(scheduleSoapObject.getPropertyAsString("FixedSchedule")));
		scheduleDetailsDTO.setAttractionPlayId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("AttractionPlayId")));
		scheduleDetailsDTO.setAttractionPlayName(scheduleSoapObject.getPropertyAsString("AttractionPlayName"));
		scheduleDetailsDTO.setAttractionPlayPrice(Double.valueOf(scheduleSoapObject.getPropertyAsString("AttractionPlayPrice")));
		scheduleDetailsDTO.setProductId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("ProductId")));
		scheduleDetailsDTO.setFacilityCapacity(Integer.valueOf(scheduleSoapObject.getPropertyAsString("FacilityCapacity")));
		scheduleDetailsDTO.setTotalUnits(Integer.valueOf(scheduleSoapObject.getPropertyAsString("TotalUnits")));
		// BookedUnits is optional: when it is absent the DTO keeps its own default, an empty value
		// becomes 0, and text such as "3" becomes 3.
		if(scheduleSoapObject.hasProperty("BookedUnits")) {
			scheduleDetailsDTO.setBookedUnits(scheduleSoapObject.getPropertySafelyAsString("BookedUnits").equals("") ?
					0 : Integer.valueOf(scheduleSoapObject.getPropertySafelyAsString("BookedUnits")));
		}
		scheduleDetailsDTO.setAvailableUnits(Integer.valueOf(scheduleSoapObject.getPropertyAsString("AvailableUnits")));
		scheduleDetailsDTO.setCategoryId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("CategoryId")));
		scheduleDetailsDTO.setPromotionId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("PromotionId")));
		scheduleDetailsDTO.setSiteId(Integer.valueOf(scheduleSoapObject.getPropertyAsString("SiteId")));

		// Added only after every field has parsed, so a failing element adds nothing, but elements
		// parsed before it stay in the list.
		this.scheduleDetailsDTOList.add(scheduleDetailsDTO);
	}
}
