// Stand-in for the back-office web methods behind the Sync screen: GetAssetType, GetAssets,
// GetJobDetails, GetUsers, GetLookUpValues and SaveJobDetails, answered from this server's own copy
// of stubs/data/{asset_types,assets,jobs,users,lookups}.json. The paged methods return the rows
// changed at or after lastSyncTime whose id is above the last id, in id order, at most
// maxRowsToFetch. SaveJobDetails stores a job (MaintChklstdetId -1: a new one with a new id) with
// LastUpdatedDate = now, so the next fetch returns it. The job files in stubs/data/files are put
// into the server's file store (imageUpload stores into the same folder).
package backoffice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SyncMethods {

    private static final List<String> USER_COLUMNS = Arrays.asList("UserId", "UserName", "LoginId", "UserStatus",
            "ManagerId", "DepartmentId", "DepartmentName", "Email", "SynchStatus", "LastUpdatedBy", "LastUpdatedDate");

    private final List<Map<String, Object>> assetTypes = BackOfficeServer.table("asset_types");
    private final List<Map<String, Object>> assets = BackOfficeServer.table("assets");
    private final List<Map<String, Object>> jobs = BackOfficeServer.table("jobs");
    private final List<Map<String, Object>> users = BackOfficeServer.table("users");
    private final List<Map<String, Object>> lookUps = BackOfficeServer.table("lookups");

    private SyncMethods() throws IOException {
    }

    static void register(BackOfficeServer server) throws IOException {
        SyncMethods data = new SyncMethods();
        server.method("GetAssetType", (s, request) -> data.page(data.assetTypes, "AssetTypeId", request, "lastAssetTypeId"));
        server.method("GetAssets", (s, request) -> data.page(data.assets, "AssetId", request, "lastAssetId"));
        server.method("GetJobDetails", (s, request) -> data.page(data.jobs, "MaintChklstdetId", request, "lastMaintChklstdetId"));
        server.method("GetLookUpValues", (s, request) -> data.page(data.lookUps, "LookupValueId", request, "lastLookupValueId"));
        server.method("GetUsers", (s, request) -> data.users(request));
        server.method("SaveJobDetails", (s, request) -> data.saveJob(request));
        File[] seedFiles = new File(BackOfficeServer.DATA, "files").listFiles();
        for (File file : seedFiles == null ? new File[0] : seedFiles) {
            Files.copy(file.toPath(), new File(server.files(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private synchronized String page(List<Map<String, Object>> table, String idName, Element request, String lastIdName) {
        String lastSyncTime = BackOfficeServer.param(request, "lastSyncTime");
        long lastId = Long.parseLong(BackOfficeServer.param(request, lastIdName));
        int maxRows = Integer.parseInt(BackOfficeServer.param(request, "maxRowsToFetch"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table) {
            if (changedSince(row, lastSyncTime) && id(row, idName) > lastId) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(id(a, idName), id(b, idName)));
        return BackOfficeServer.rows(idName.replace("Id", "DTO"), rows.subList(0, Math.min(maxRows, rows.size())));
    }

    private synchronized String users(Element request) {
        String lastSyncTime = BackOfficeServer.param(request, "lastSyncTime");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : users) {
            if (changedSince(user, lastSyncTime)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String column : USER_COLUMNS) {
                    row.put(column, user.get(column));
                }
                rows.add(row);
            }
        }
        return BackOfficeServer.rows("UserDTO", rows);
    }

    /** Stores the job sent as userJobItemObj and returns its id; an unknown id (other than -1) is refused. */
    private synchronized String saveJob(Element request) {
        Element item = BackOfficeServer.child(request, "userJobItemObj");
        if (item == null) {
            throw new IllegalArgumentException("No userJobItemObj sent");
        }
        Map<String, Object> sent = new LinkedHashMap<String, Object>();
        for (Node node = item.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                sent.put(node.getLocalName(), node.getTextContent());
            }
        }
        long id = Long.parseLong(String.valueOf(sent.get("MaintChklstdetId")));
        Map<String, Object> row = null;
        if (id == -1) {
            id = 0;
            for (Map<String, Object> job : jobs) {
                id = Math.max(id, id(job, "MaintChklstdetId"));
            }
            id++;
            row = new LinkedHashMap<String, Object>(jobs.get(0));
            row.replaceAll((column, value) -> "");
            jobs.add(row);
        } else {
            for (Map<String, Object> job : jobs) {
                if (id(job, "MaintChklstdetId") == id) {
                    row = job;
                }
            }
            if (row == null) {
                throw new IllegalArgumentException("Job " + id + " does not exist");
            }
        }
        for (String column : row.keySet()) {
            if (sent.containsKey(column)) {
                row.put(column, sent.get(column));
            }
        }
        row.put("MaintChklstdetId", id);
        row.put("LastUpdatedBy", BackOfficeServer.param(request, "loginId"));
        row.put("LastUpdatedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return String.valueOf(id);
    }

    private static boolean changedSince(Map<String, Object> row, String lastSyncTime) {
        return String.valueOf(row.get("LastUpdatedDate")).compareTo(lastSyncTime) >= 0;
    }

    private static long id(Map<String, Object> row, String idName) {
        return Long.parseLong(String.valueOf(row.get(idName)));
    }
}
