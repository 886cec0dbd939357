/*
 * Returns one page of stored positions in listAll order, with pages of pageSize entries numbered
 * from 1, or null when nothing is stored.
 */
package com.obroro.qfqbike.controller.address;

import com.obroro.qfqbike.model.Position;
import com.obroro.qfqbike.model.PositionItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryPositionUtil {
	public static final int pageSize=10;
	
	public static List<PositionItem> getHistoryPosition(int pageNum){
		List<PositionItem> list = new ArrayList<>();
		List<PositionItem> tmplist = Position.listAll(PositionItem.class);
		int tmpsize = tmplist != null ? tmplist.size() : 0;
		if(tmplist == null || tmpsize <=0){
			return null;
		}
		if(tmplist != null && tmpsize >0){
			// Worked cases with 25 entries: page 3 gives 25 < 30, so indexes 20..24 are returned
			// (5 items). Page 2 gives 25 - 20 > 0, so indexes 10..19 are returned. A page past the
			// end, such as page 5, starts at 40 and returns an empty list.
			if(tmpsize<(pageSize*pageNum)){
				for(int i=((pageNum-1)*pageSize);i<tmpsize;i++){
					list.add(tmplist.get(i));
				}
			}else{
				if((tmpsize-(pageSize*pageNum))>0){
					for(int i=((pageNum-1)*pageSize);i<pageNum*pageSize;i++){
						list.add(tmplist.get(i));
					}
				}else{
					for(int i=((pageNum-1)*pageSize);i<tmpsize;i++){
						list.add(tmplist.get(i));
					}
				}
				
			}
		}
		return list;
	}
}
