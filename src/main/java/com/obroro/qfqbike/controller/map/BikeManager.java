/*
 * Keeps the ordinary bike markers on an AMap map matched to the latest bike list. Both addBike
 * variants reuse markers by position, updating earlier markers in place, adding new markers for
 * extra bikes and removing trailing markers left over from a longer earlier list, then report
 * whether any bike is shown. One variant keeps only bikes near a given centre. addBikeOptiption
 * instead matches bikes by title through markerMap, adding unseen titles and removing markers
 * whose titles are gone, while clearBike wipes both collections.
 */
package com.obroro.qfqbike.controller.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.model.Bike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BikeManager {
    /**
     * Markers in display order; addBike fills it by position, while addBikeOptiption also keys the
     * same markers by title in markerMap.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Title-to-marker index filled only by addBikeOptiption; it lines up with markers only when
     * both have the same size.
     */
    private HashMap<String, Marker> markerMap = new HashMap<>();
    private BitmapDescriptor bikeIcon = BitmapDescriptorFactory.fromResource(R.drawable.camel_bike);
    private BitmapDescriptor giftBikeIcon = BitmapDescriptorFactory.fromResource(R.drawable.camel_bike_gift);

    public static final boolean SHOW_WINDOW = false; //展示单车编号信息
    private final AMap amap;

    public BikeManager(AMap amap) {
        this.amap = amap;
    }

    /**
     * 返回标注array
     */
    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    /**
     * 设置标注array
     */
    public void setMarkers(ArrayList<Marker> markers) {
        this.markers = markers;
    }


    public void clearBike() {
        if (markers != null && markers.size() >= 0) {
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
                markerMap.remove(markers.get(i));
            }
            // Both collections are emptied so the title index never points at removed markers.
            markerMap.clear();
            markers.clear();
        }
    }


    /**
     * Returns true when at least one marker remains after the update; a null or empty list removes
     * all markers and returns false.
     */
    public boolean addBike(List<Bike> list, LatLng center, double radius) {
        boolean hascamel = false;
        if (list != null && list.size() != 0) {
            int j = 0;
            // Count before this update, used to tell whether stale trailing markers must be
            // removed.
            int startSize=markers.size();

                for (int i = 0; i < list.size(); i++) {
                    Bike bike = list.get(i);
                    LatLng blng = bike.getLatLng();
                // Only bikes closer than 1.1 times the radius are shown: with radius 1000 m a bike
                // at 1050 m is drawn and one at 1150 m is skipped.
                if (AMapUtils.calculateLineDistance(blng,center)<( 1.1* radius)) {
                    // j counts bikes shown so far, so the first j markers are reused in order and
                    // only bikes beyond them get new markers.
                    if (j < markers.size()) {
                        markers.get(j).setPosition(blng);
                        markers.get(j).setTitle(bike.getBikeNo());
                        markers.get(j).setSnippet(bike.getPower());
                        markers.get(j).setIcon(bike.isHasGift() ? giftBikeIcon : bikeIcon);
                        j++;
                    } else if(j >= markers.size())  {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.title(bike.getBikeNo());
                        markerOptions.setFlat(true);
                        markerOptions.anchor(0.5f, 1);
                        if (!SHOW_WINDOW) {
                            markerOptions.infoWindowEnable(false);
                        }
                        markerOptions.snippet(bike.getPower());
                        markerOptions.icon(bike.isHasGift() ? giftBikeIcon : bikeIcon);
                        markerOptions.position(bike.getLatLng());
                        Marker marker = amap.addMarker(markerOptions);
                        markers.add(marker);
                        j++;
                    }
                }
            }
            // Markers past index j belong to the previous, longer update; with startSize 6 and j 4
            // indices 5 then 4 are removed from the list and the map.
            if (startSize>j){
                // Removing from the end keeps the lower indices valid during the loop.
                for (int i=markers.size()-1;i>=j;i--){
                    markers.remove(i).remove();
                }

            }

            hascamel = markers.size() > 0;
        } else if (markers.size() >= 0) {
            if (markers.size() >= 0) {
                for (int i = 0; i < markers.size(); i++) {
                    markers.get(i).remove();
                }
                markers.clear();
            }

        }
        return hascamel;
    }

    /**
     * Same reuse-by-position update as the other addBike, but every bike in the list is shown with
     * no distance filter.
     */
    public boolean addBike(ArrayList<Bike> list) {
        boolean hascamel = false;
        if (list != null && list.size() != 0) {
            int j = 0;
            int startSize=markers.size();

                for (int i = 0; i < list.size(); i++) {
                    Bike bike = list.get(i);
                    LatLng blng = bike.getLatLng();
                    if (j < markers.size()) {
                        markers.get(j).setPosition(blng);
                        markers.get(j).setTitle(bike.getBikeNo());
                        markers.get(j).setSnippet(bike.getPower());
                        markers.get(j).setIcon(bike.isHasGift() ? giftBikeIcon : bikeIcon);
                        j++;
                    } else if(j >= markers.size())  {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.title(bike.getBikeNo());
                        markerOptions.setFlat(true);
                        markerOptions.anchor(0.5f, 1);
                        if (!SHOW_WINDOW) {
                            markerOptions.infoWindowEnable(false);
                        }
                        markerOptions.snippet(bike.getPower());
                        markerOptions.icon(bike.isHasGift() ? giftBikeIcon : bikeIcon);
                        markerOptions.position(bike.getLatLng());
                        Marker marker = amap.addMarker(markerOptions);
                        markers.add(marker);
                        j++;
                    }
            }
            if (startSize>j){
                for (int i=markers.size()-1;i>=j;i--){
                    markers.remove(i).remove();
                }

            }

            hascamel = markers.size() > 0;
        } else if (markers.size() >= 0) {
            if (markers.size() >= 0) {
                for (int i = 0; i < markers.size(); i++) {
                    markers.get(i).remove();
                }
                markers.clear();
            }

        }
        return hascamel;
    }

    /**
     * Works only while markerMap and markers have the same size; otherwise it returns without
     * touching the map.
     */
    public void addBikeOptiption(ArrayList<MarkerOptions> list){
        if(list!=null&&list.size()!=0){
            if(markerMap.size()!=markers.size()){
                return;
            }else {
                // Markers at indices below startsize existed before this call; new ones are
                // appended after them.
                int startsize=markers.size();
                ArrayList<Integer> hasList=new ArrayList<>();

                for (int i=0;i<list.size();i++){
                    MarkerOptions option=list.get(i);
                    // Titles act as bike identities: an unseen title gets a new marker, a known
                    // title keeps its marker and records its index as still present.
                    if(!markerMap.containsKey(option.getTitle())){
                        Marker marker=amap.addMarker(option);
                        this.markers.add(marker);
                        marker.setInfoWindowEnable(false);
                        markerMap.put(option.getTitle(),marker);
                    }else {
                        hasList.add(this.markers.indexOf(markerMap.get(option.getTitle())));
                    }
                }
                ArrayList<Marker> removeMarker=new ArrayList<>();
                // Example: markers A, B, C and options B, D add D, record index 1, then mark A and
                // C at indices 0 and 2 for removal, leaving B and D.
                if(hasList.size()<startsize){
                    for (int j=0;j<startsize;j++){
                        Marker marker= markers.get(j);
                        if(!hasList.contains(j)){
                            markerMap.remove(marker);
                            removeMarker.add(marker);
                        }
                    }
                }
                // Removal is done after the index scan so that shrinking markers does not shift
                // the indices being checked.
                if(removeMarker.size()>0){
                    for (int i=0;i<removeMarker.size();i++){
                        Marker marker=removeMarker.get(i);
                        this.markers.remove(marker);
                        markerMap.remove(marker.getTitle());
                        marker.remove();
                    }
                }
            }

        }else{
            if(markers.size()>0){
                // A null or empty option list clears all markers and the title index.
                clearBike();
            }

        }

    }
}
