/*
 * Reply model for one bike's device record: inherited status fields plus a Data object of text
 * fields. Most fields are plain String getters and setters. pass and key differ: their getters
 * turn a comma-separated list of decimal numbers into a fixed-length byte array, 6 and 16 long.
 * Both return the all-zero array when the part count is wrong, but on a bad number getPass skips
 * that part while getKey throws.
 */
package com.obroro.qfqbike.model;

public class MacModel extends BaseDTOModel  {

    private Data data;

    private String logPath = "    MacModel    ";

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String pass;
        private String key;
        private String id;
        private String basenum;
        private String denumber;
        private String type;
        private String area_id;
        /**
         * Coordinates are text; building a LatLng needs Double.parseDouble on each.
         */
        private String lng;
        private String lat;
        private String status;
        private String is_del;
        private String brand;
        private String ercode_url;
        private String claim_id;
        private String opennum;
        private String userid;
        private String battery;
        private String reservetime;
        private String time;
        private String closetime;
        private String macaddress;

        // pass 为逗号分隔的 6 个字节
        public byte[] getPass() {
            // Starts all-zero; any position whose part fails to parse stays 0.
            byte[] bytes = new byte[6];
            // Throws NullPointerException if pass was never set; String.split drops trailing empty
            // parts, so "1,2,3,4,5," yields five parts.
            String []parts = pass.split(",");
            // Only exactly six parts are copied; any other count returns the all-zero array, e.g.
            // "1,2,3" gives six zeros.
            if (bytes.length == parts.length){
                for (int i = 0; i < parts.length ; i ++) {
                    try{
                        // Each part must be a decimal in -128..127 with no spaces: "1,2,3,4,5,6"
                        // yields {1,2,3,4,5,6}, while "200" or " 7" is skipped and leaves 0.
                        bytes[i] = Byte.parseByte(parts[i]);
                    }catch(NumberFormatException e) {}
                }
            }
            return bytes;
        }

        public void setPass(String pass) {
            this.pass = pass;
        }

        // key 为逗号分隔的 16 个字节
        public byte[] getKey() {
            // Sixteen bytes, zero-filled until the parts are copied.
            byte[] bytes = new byte[16];
            String []parts = key.split(",");
            // A wrong part count returns sixteen zeros; key must be non-null, or split throws
            // NullPointerException.
            if (parts.length == bytes.length){
                for (int i = 0; i < bytes.length ; i++) {
                    // No catch here: a non-numeric or out-of-range part such as "300" throws
                    // NumberFormatException out of getKey, and no array is returned.
                    bytes[i] = Byte.parseByte(parts[i]);
                }
            }
            return bytes;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBasenum() {
            return basenum;
        }

        public void setBasenum(String basenum) {
            this.basenum = basenum;
        }

        public String getDenumber() {
            return denumber;
        }

        public void setDenumber(String denumber) {
            this.denumber = denumber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIs_del() {
            return is_del;
        }

        public void setIs_del(String is_del) {
            this.is_del = is_del;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getArea_id() {
            return area_id;
        }

        public void setArea_id(String area_id) {
            this.area_id = area_id;
        }

        public String getErcode_url() {
            return ercode_url;
        }

        public void setErcode_url(String ercode_url) {
            this.ercode_url = ercode_url;
        }

        public String getClaim_id() {
            return claim_id;
        }

        public void setClaim_id(String claim_id) {
            this.claim_id = claim_id;
        }

        public String getOpennum() {
            return opennum;
        }

        public void setOpennum(String opennum) {
            this.opennum = opennum;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getBattery() {
            return battery;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public String getReservetime() {
            return reservetime;
        }

        public void setReservetime(String reservetime) {
            this.reservetime = reservetime;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getClosetime() {
            return closetime;
        }

        public void setClosetime(String closetime) {
            this.closetime = closetime;
        }

        public String getMacaddress() {
            return macaddress;
        }

        public void setMacaddress(String macaddress) {
            this.macaddress = macaddress;
        }
    }

}
