/*
 * Holds one maintenance job record and sends it to a SOAP web service through ksoap2. Because the
 * class implements KvmSerializable, the serializer reads it by index. getPropertyCount says how
 * many indices exist, getPropertyInfo gives each index its element name and type, getProperty
 * supplies its value, and setProperty writes a value back. These four methods must agree index by
 * index, so that index 5 means the same field in all of them. transmitJob wraps the current
 * instance with a login id, calls the SaveJobDetails operation and turns the reply into an int.
 */
package com.talrero.checklistdetail.data;

import android.content.Context;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Fields are read straight into the outgoing message by index, so adding a field to the wire
 * format means adding a case to getProperty, setProperty and getPropertyInfo and raising the count
 * in getPropertyCount together.
 */
public class MaintenanceJobDTO implements KvmSerializable {

    /**
     * Set by the full constructor and returned by its getter, but none of the 47 serialized
     * indices reads or writes it, so it is never part of the SOAP message.
     */
    private int checkListId;
    /**
     * Index 0 of the serialized form, written as element MaintChklstdetId.
     */
    private int maintChklstdetId;
    /**
     * Serialized at index 1 under the element name JobScheduleId, not a name derived from this
     * field.
     */
    private int maintScheduleId;
    /**
     * Serialized at index 2 under the element name JobTaskId.
     */
    private int maintTaskId;
    private int maintJobType;
    private String maintJobName;
    /**
     * Dates and times in this class are kept as plain strings and sent unchanged; nothing here
     * parses or checks their format.
     */
    private String chklstScheduleTime;
    private String assignedTo;
    private int assignedUserId;
    private int departmentId;
    private int status;
    private String checklistCloseDate;
    private String taskName;
    private String validateTag;
    private String cardNumber;
    private int cardId;
    private String taskCardNumber;
    private String remarksMandatory;
    private int assetId;
    private String assetName;
    private String assetType;
    private String assetGroupName;
    private String chklistValue;
    private String chklistRemarks;
    private String sourceSystemId;
    private int durationToComplete;
    private int requestType;
    private String requestDate;
    private int priority;
    private String requestDetail;
    private String imageName;
    private String requestedBy;
    private String contactPhone;
    private String contactEmailId;
    private String resolution;
    private String comments;
    /**
     * Kept as text rather than a number, so whatever string is stored goes into the message as is.
     */
    private String repairCost;
    private String docFileName;
    private String attribute1;
    private String isActive;
    private String createdBy;
    private String creationDate;
    private String lastUpdatedBy;
    private String lastUpdatedDate;
    private String guid;
    /**
     * Serialized at index 44 under the element name Siteid, with a lower-case "id", unlike the
     * other id elements.
     */
    private int siteId;
    /**
     * This and isChanged are the only boolean properties and are declared as BOOLEAN_CLASS at
     * indices 45 and 46.
     */
    private boolean synchStatus;
    private boolean isChanged;

    /**
     * Leaves every int at 0, every boolean false and every String null. transmitJob passes an
     * instance built this way as the entry for the UserJobItemsDTO type, and setProperty can fill
     * such an instance field by field.
     */
    public MaintenanceJobDTO() {
    }

    /**
     * Copies each of the 48 arguments into the field of the same name with no checks, so null
     * strings and any int values are stored as given.
     */
    public MaintenanceJobDTO(int checkListId, int maintChklstdetId, int maintScheduleId, int maintTaskId, int maintJobType, String maintJobName,
                             String chklstScheduleTime, String assignedTo, int assignedUserId, int departmentId, int status, String checklistCloseDate,
                             String taskName, String validateTag, String cardNumber, int cardId, String taskCardNumber,
                             String remarksMandatory, int assetId, String assetName, String assetType, String assetGroupName,
                             String chklistValue, String chklistRemarks, String sourceSystemId, int durationToComplete, int requestType,
                             String requestDate, int priority, String requestDetail, String imageName, String requestedBy,
                             String contactPhone, String contactEmailId, String resolution, String comments, String repairCost,
                             String docFileName, String attribute1, String isActive, String createdBy, String creationDate,
                             String lastUpdatedBy, String lastUpdatedDate, String guid, int siteId, boolean synchStatus,
                             boolean isChanged) {
        this.checkListId = checkListId;
        this.maintChklstdetId = maintChklstdetId;
        this.maintScheduleId = maintScheduleId;
        this.maintTaskId = maintTaskId;
        this.maintJobType = maintJobType;
        this.maintJobName = maintJobName;
        this.chklstScheduleTime = chklstScheduleTime;
        this.assignedTo = assignedTo;
        this.assignedUserId = assignedUserId;
        this.departmentId = departmentId;
        this.status = status;
        this.checklistCloseDate = checklistCloseDate;
        this.taskName = taskName;
        this.validateTag = validateTag;
        this.cardNumber = cardNumber;
        this.cardId = cardId;
        this.taskCardNumber = taskCardNumber;
        this.remarksMandatory = remarksMandatory;
        this.assetId = assetId;
        this.assetName = assetName;
        this.assetType = assetType;
        this.assetGroupName = assetGroupName;
        this.chklistValue = chklistValue;
        this.chklistRemarks = chklistRemarks;
        this.sourceSystemId = sourceSystemId;
        this.durationToComplete = durationToComplete;
        this.requestType = requestType;
        this.requestDate = requestDate;
        this.priority = priority;
        this.requestDetail = requestDetail;
        this.imageName = imageName;
        this.requestedBy = requestedBy;
        this.contactPhone = contactPhone;
        this.contactEmailId = contactEmailId;
        this.resolution = resolution;
        this.comments = comments;
        this.repairCost = repairCost;
        this.docFileName = docFileName;
        this.attribute1 = attribute1;
        this.isActive = isActive;
        this.createdBy = createdBy;
        this.creationDate = creationDate;
        this.lastUpdatedBy = lastUpdatedBy;
        this.lastUpdatedDate = lastUpdatedDate;
        this.guid = guid;
        this.siteId = siteId;
        this.synchStatus = synchStatus;
        this.isChanged = isChanged;
    }

    public int getCheckListId() {
        return checkListId;
    }

    public int getMaintChklstdetId() {
        return maintChklstdetId;
    }

    public int getMaintScheduleId() {
        return maintScheduleId;
    }

    public int getMaintTaskId() {
        return maintTaskId;
    }

    public int getMaintJobType() {
        return maintJobType;
    }

    public String getMaintJobName() {
        return maintJobName;
    }

    public String getChklstScheduleTime() {
        return chklstScheduleTime;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public int getAssignedUserId() {
        return assignedUserId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public int getStatus() {
        return status;
    }

    public String getChecklistCloseDate() {
        return checklistCloseDate;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getValidateTag() {
        return validateTag;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getCardId() {
        return cardId;
    }

    public String getTaskCardNumber() {
        return taskCardNumber;
    }

    public String getRemarksMandatory() {
        return remarksMandatory;
    }

    public int getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getAssetGroupName() {
        return assetGroupName;
    }

    public String getChklistValue() {
        return chklistValue;
    }

    public String getChklistRemarks() {
        return chklistRemarks;
    }

    public String getSourceSystemId() {
        return sourceSystemId;
    }

    public int getDurationToComplete() {
        return durationToComplete;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getPriority() {
        return priority;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestDetail() {
        return requestDetail;
    }

    public String getImageName() {
        return imageName;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactEmailId() {
        return contactEmailId;
    }

    public String getResolution() {
        return resolution;
    }

    public String getComments() {
        return comments;
    }

    public String getRepairCost() {
        return repairCost;
    }

    public String getDocFileName() {
        return docFileName;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public String getGuid() {
        return guid;
    }

    public int getSiteId() {
        return siteId;
    }

    /**
     * Returns the boolean that is sent at index 45.
     */
    public boolean getSynchStatus() {
        return synchStatus;
    }

    /**
     * Sends this job to the SaveJobDetails operation and returns the integer the service gives
     * back. The fields are read at call time through getProperty, so any changes made before the
     * call are what gets sent. Any failure along the way, such as a transport error, a reply that
     * is not a SoapObject or a non-numeric result, comes out as a plain Exception.
     */
    public int transmitJob(Context context, String loginId) throws Exception {
        LinkedHashMap<String, Object> inputParams = new LinkedHashMap<String, Object>();
        try {

            //construct the mapping for the complex type input params
            LinkedHashMap<String, Object> complexParams = new LinkedHashMap<String, Object>();
            complexParams.put("UserJobItemsDTO", new MaintenanceJobDTO());
            //make input params
            inputParams = new LinkedHashMap<String, Object>();
            // Passes this object itself, not a copy, so the serializer walks its 47 indices during
            // the call.
            inputParams.put("userJobItemObj", this);
            inputParams.put("loginId", loginId);

            // The returned object is cast to SoapObject; if the handler returns another type, the
            // cast throws ClassCastException, which the catch below rewraps.
            SoapObject objSOAP = (SoapObject) ServerCallHandler.performGenericComplexParamsWSCall(new Server(context, 30000, 1),
                    "SaveJobDetails", "http://vendor.example/SaveJobDetails", inputParams, complexParams);
            String savedResult = objSOAP.getPrimitivePropertyAsString("SaveJobDetailsResult");
            // The result text must be a whole number in int range: "12" gives 12, while "" or
            // "12.0" makes parseInt throw NumberFormatException.
            return Integer.parseInt(savedResult);
        } catch (Exception se) {
            // Only the message is kept: the original exception type, stack trace and cause are
            // dropped. A null message becomes the four-letter text "null", because it is
            // concatenated onto an empty string.
            throw new Exception("" + se.getMessage());
        }
    }

    /**
     * Called by the serializer for each index from 0 to getPropertyCount() - 1 to get the value to
     * write. int and boolean fields are returned autoboxed as Integer and Boolean, matching the
     * types declared for the same index in getPropertyInfo.
     */
    @Override
    public Object getProperty(int index) {
        // Case numbers are the wire order: element order in the message follows these indices, not
        // the order the fields are declared in.
        switch (index) {
            case 0:
                return this.maintChklstdetId;
            case 1:
                return this.maintScheduleId;
            case 2:
                return this.maintTaskId;
            case 3:
                return this.maintJobType;
            case 4:
                return this.maintJobName;
            case 5:
                return this.chklstScheduleTime;
            case 6:
                return this.assignedTo;
            case 7:
                return this.assignedUserId;
            case 8:
                return this.departmentId;
            case 9:
                return this.status;
            case 10:
                return this.checklistCloseDate;
            case 11:
                return this.taskName;
            case 12:
                return this.validateTag;
            case 13:
                return this.cardNumber;
            case 14:
                return this.cardId;
            case 15:
                return this.taskCardNumber;
            case 16:
                return this.remarksMandatory;
            case 17:
                return this.assetId;
            case 18:
                return this.assetName;
            case 19:
                return this.assetType;
            case 20:
                return this.assetGroupName;
            case 21:
                return this.chklistValue;
            case 22:
                return this.chklistRemarks;
            case 23:
                return this.sourceSystemId;
            case 24:
                return this.durationToComplete;
            case 25:
                return this.requestType;
            case 26:
                return this.requestDate;
            case 27:
                return this.priority;
            case 28:
                return this.requestDetail;
            case 29:
                return this.imageName;
            case 30:
                return this.requestedBy;
            case 31:
                return this.contactPhone;
            case 32:
                return this.contactEmailId;
            case 33:
                return this.resolution;
            case 34:
                return this.comments;
            case 35:
                return this.repairCost;
            case 36:
                return this.docFileName;
            case 37:
                return this.attribute1;
            case 38:
                return this.isActive;
            case 39:
                return this.createdBy;
            case 40:
                return this.creationDate;
            case 41:
                return this.lastUpdatedBy;
            case 42:
                return this.lastUpdatedDate;
            case 43:
                return this.guid;
            case 44:
                // Indices 43 to 46 close the sequence; after 46 there are no more cases, which
                // matches a count of 47.
                return this.siteId;
            case 45:
                return this.synchStatus;
            case 46:
                return this.isChanged;
        }
        // Any index outside 0..46, including a negative one, yields null rather than throwing.
        return null;
    }

    /**
     * Must equal the number of cases in getProperty, setProperty and getPropertyInfo. Indices run
     * from 0 to 46, so 47 is the highest index plus one. Raising it without new cases makes
     * getProperty return null for the extra index. Lowering it drops the last properties from the
     * message.
     */
    @Override
    public int getPropertyCount() {
        return 47;
    }

    /**
     * Stores a value for one index, the reverse of getProperty. The value must already have the
     * Java type the field needs: Integer for int fields, Boolean for boolean fields, String for
     * text. Any other type throws ClassCastException.
     */
    @Override
    public void setProperty(int index, Object value) {
        // Case numbers and targets must mirror getProperty exactly, or a value read at one index
        // would be written back into a different field.
        switch (index) {
            case 0:
                // Unboxing means a null value throws NullPointerException for every int and
                // boolean index. String indices accept null and simply store it.
                this.maintChklstdetId = ((Integer) value).intValue();
                break;
            case 1:
                this.maintScheduleId = ((Integer) value).intValue();
                break;
            case 2:
                this.maintTaskId = ((Integer) value).intValue();
                break;
            case 3:
                this.maintJobType = ((Integer) value).intValue();
                break;
            case 4:
                this.maintJobName = (String) value;
                break;
            case 5:
                this.chklstScheduleTime = (String) value;
                break;
            case 6:
                this.assignedTo = (String) value;
                break;
            case 7:
                // Index 7 is the assigned user's id, an int, while index 6 just before it is the
                // assignedTo text.
                this.assignedUserId = ((Integer) value).intValue();
                break;
            case 8:
                this.departmentId = ((Integer) value).intValue();
                break;
            case 9:
                this.status = ((Integer) value).intValue();
                break;
            case 10:
                this.checklistCloseDate = (String) value;
                break;
            case 11:
                this.taskName = (String) value;
                break;
            case 12:
                this.validateTag = (String) value;
                break;
            case 13:
                this.cardNumber = (String) value;
                break;
            case 14:
                this.cardId = ((Integer) value).intValue();
                break;
            case 15:
                this.taskCardNumber = (String) value;
                break;
            case 16:
                this.remarksMandatory = (String) value;
                break;
            case 17:
                this.assetId = ((Integer) value).intValue();
                break;
            case 18:
                this.assetName = (String) value;
                break;
            case 19:
                this.assetType = (String) value;
                break;
            case 20:
                this.assetGroupName = (String) value;
                break;
            case 21:
                this.chklistValue = (String) value;
                break;
            case 22:
                this.chklistRemarks = (String) value;
                break;
            case 23:
                this.sourceSystemId = (String) value;
                break;
            case 24:
                this.durationToComplete = ((Integer) value).intValue();
                break;
            case 25:
                this.requestType = ((Integer) value).intValue();
                break;
            case 26:
                this.requestDate = (String) value;
                break;
            case 27:
                this.priority = ((Integer) value).intValue();
                break;
            case 28:
                this.requestDetail = (String) value;
                break;
            case 29:
                this.imageName = (String) value;
                break;
            case 30:
                this.requestedBy = (String) value;
                break;
            case 31:
                this.contactPhone = (String) value;
                break;
            case 32:
                this.contactEmailId = (String) value;
                break;
            case 33:
                this.resolution = (String) value;
                break;
            case 34:
                this.comments = (String) value;
                break;
            case 35:
                this.repairCost = (String) value;
                break;
            case 36:
                this.docFileName = (String) value;
                break;
            case 37:
                this.attribute1 = (String) value;
                break;
            case 38:
                this.isActive = (String) value;
                break;
            case 39:
                this.createdBy = (String) value;
                break;
            case 40:
                this.creationDate = (String) value;
                break;
            case 41:
                this.lastUpdatedBy = (String) value;
                break;
            case 42:
                this.lastUpdatedDate = (String) value;
                break;
            case 43:
                this.guid = (String) value;
                break;
            case 44:
                this.siteId = ((Integer) value).intValue();
                break;
            case 45:
                // Both boolean indices, 45 and 46, cast to Boolean, so a String such as "true"
                // passed here throws ClassCastException rather than being parsed.
                this.synchStatus = ((Boolean) value).booleanValue();
                break;
            case 46:
                this.isChanged = ((Boolean) value).booleanValue();
                break;
            // Indices outside 0..46 are ignored silently and no field changes.
            default:
                break;
        }
    }

    /**
     * Fills in the element name and type for one index. The serializer uses the name as the XML
     * element and the type to decide how to encode the value. Names here are the service's field
     * names and differ in places from the Java field names, so renaming a Java field needs no
     * change here, but changing a name string changes the message sent. The Hashtable argument is
     * not read.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        // Types must agree with getProperty: INTEGER_CLASS where an Integer is returned,
        // STRING_CLASS for Strings and BOOLEAN_CLASS for Booleans.
        switch (index) {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "MaintChklstdetId";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                // The maintScheduleId field goes out under this name.
                info.name = "JobScheduleId";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                // The maintTaskId field goes out under this name.
                info.name = "JobTaskId";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "MaintJobType";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "MaintJobName";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ChklstScheduleTime";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AssignedTo";
                break;
            case 7:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "AssignedUserId";
                break;
            case 8:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "DepartmentId";
                break;
            case 9:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Status";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ChecklistCloseDate";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TaskName";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ValidateTag";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CardNumber";
                break;
            case 14:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CardId";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TaskCardNumber";
                break;
            case 16:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RemarksMandatory";
                break;
            case 17:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "AssetId";
                break;
            case 18:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AssetName";
                break;
            case 19:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AssetType";
                break;
            case 20:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AssetGroupName";
                break;
            case 21:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ChklistValue";
                break;
            case 22:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ChklistRemarks";
                break;
            case 23:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SourceSystemId";
                break;
            case 24:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "DurationToComplete";
                break;
            case 25:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "RequestType";
                break;
            case 26:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RequestDate";
                break;
            case 27:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Priority";
                break;
            case 28:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RequestDetail";
                break;
            case 29:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ImageName";
                break;
            case 30:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RequestedBy";
                break;
            case 31:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ContactPhone";
                break;
            case 32:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ContactEmailId";
                break;
            case 33:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Resolution";
                break;
            case 34:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Comments";
                break;
            case 35:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RepairCost";
                break;
            case 36:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocFileName";
                break;
            case 37:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Attribute1";
                break;
            case 38:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "IsActive";
                break;
            case 39:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CreatedBy";
                break;
            case 40:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CreationDate";
                break;
            case 41:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "LastUpdatedBy";
                break;
            case 42:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "LastUpdatedDate";
                break;
            case 43:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Guid";
                break;
            case 44:
                info.type = PropertyInfo.INTEGER_CLASS;
                // Spelled with a lower-case "id", unlike DepartmentId, AssetId and the other id
                // elements; the exact text is what the message carries.
                info.name = "Siteid";
                break;
            case 45:
                // Index 45 carries synchStatus; index 46 below carries isChanged.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "SynchStatus";
                break;
            case 46:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "IsChanged";
                break;
            // For an unknown index the PropertyInfo is left exactly as the caller passed it.
            default:
                break;
        }
    }
}
