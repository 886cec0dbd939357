// Stand-in for the app's server: customer service. The user's last ride, the fault types (seed file
// stubs/server/fault_types.txt), report photos (kept and served back at the URL the upload answers), and the
// fault and illegal-parking reports, kept whole in Store.reports.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceApi {

    /** A fault report (type "1") or an illegal-parking report (type "2"), as the user sent it. */
    public static class Report {
        public final String userId;
        public final String type;
        public final String bikeNo;
        /** fault type ids */
        public final List<String> faults;
        /** URLs of the uploaded photos */
        public final List<String> images;
        public final String note;
        public final double lat;
        public final double lng;
        public final long time;

        Report(String userId, String type, String bikeNo, List<String> faults, List<String> images, String note, double lat, double lng) {
            this.userId = userId;
            this.type = type;
            this.bikeNo = bikeNo;
            this.faults = faults;
            this.images = images;
            this.note = note;
            this.lat = lat;
            this.lng = lng;
            this.time = System.currentTimeMillis() / 1000;
        }
    }

    static void register(StandInServer server) {
        final Store store = server.store;
        final Map<String, String> faultTypes = faultTypes();
        server.route("/home/User/getLastStroke.html", req -> {
            Store.User user = req.user();
            if (user.routes.isEmpty()) {
                return ok(null);
            }
            Store.Ride ride = user.routes.get(0);
            return ok(obj("r1_BikeNo", ride.bikeNo, "r2_StartTime", ride.startTime, "r3_EndTime", ride.endTime));
        });
        server.route("/home/User/getFaultRepairCate.html", req -> {
            req.user();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : faultTypes.entrySet()) {
                list.add(obj("faultId", e.getKey(), "faultName", e.getValue()));
            }
            return ok(obj("r1_FaultList", list));
        });
        server.route("/home/User/updateRepairImg.html", req -> {
            req.user();
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(req.p("p2_UploadFile") == null ? "" : req.p("p2_UploadFile"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) {
                return fail("10040", "图片上传失败");
            }
            String name = "repair_" + (store.images.size() + 1);
            store.images.put(name, image);
            return ok(obj("r1_ImageUrl", server.baseUrl() + "/standin/image?name=" + name));
        });
        server.route("/home/User/faultRepair.html", req -> {
            Store.User user = req.user();
            String bikeNo = req.p("p2_Basenum");
            String type = req.p("p6_Type");
            List<String> faults = split(req.p("p3_Repair"), ",");
            if (bikeNo == null || bikeNo.isEmpty()) {
                return fail("10050", "请获取单车编号");
            }
            if (!"1".equals(type) && !"2".equals(type)) {
                return fail("10051", "报障类型不正确");
            }
            if ("1".equals(type) && faults.isEmpty()) {
                return fail("10052", "请选择故障原因");
            }
            for (String fault : faults) {
                if (!faultTypes.containsKey(fault)) {
                    return fail("10053", "故障类型不存在");
                }
            }
            store.reports.add(new Report(user.id, type, bikeNo, faults, split(req.p("p4_ImgUrl"), "\\|"),
                    req.p("p5_Notes"), parseDouble(req.p("p7_Lat")), parseDouble(req.p("p8_Lng"))));
            return ok(null);
        });
    }

    private static Map<String, String> faultTypes() {
        Map<String, String> types = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/server/fault_types.txt"), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && !parts[0].startsWith("#")) {
                    types.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/fault_types.txt", e);
        }
        return types;
    }

    private static List<String> split(String s, String regex) {
        return s == null || s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(regex)));
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
