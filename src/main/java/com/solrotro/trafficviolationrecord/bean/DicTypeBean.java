/*
 * Holds five dictionary lists that Gson fills from the JSON keys A to E, and answers lookups over
 * them. getBasicDictBeanByValue scans the lists one after another and returns the first entry
 * whose dictValue equals the argument. The four String-list methods copy the dictValue of every
 * entry of one list, in list order, into a new list. Nothing here fills the lists, so they must be
 * set by deserialization or by the setters before any lookup runs.
 */
package com.solrotro.trafficviolationrecord.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DicTypeBean {

	/**
	 * Public, static and not final, so any code may change it; its value matches the five list
	 * fields declared below.
	 */
	public static int typeCount=5;
	/*
	 * A=违章类型。 B=违章视频类型   C=摄像机行驶方向   D=车牌颜色  E=车辆类型
	 */
	@SerializedName("A")
	@Expose
	private List<BasicDictBean> violaType;
	@SerializedName("B")
	@Expose
	private List<BasicDictBean> videoType;
	@SerializedName("C")
	@Expose
	private List<BasicDictBean> directionType;
	@SerializedName("D")
	@Expose
	private List<BasicDictBean> plateColorType;
	@SerializedName("E")
	@Expose
	private List<BasicDictBean> carType;

	/**
	 * Searches violaType, directionType, plateColorType and carType in that order and never looks
	 * at videoType, so a value present only among video types yields null. A value found in two
	 * lists resolves to the entry in the earlier list. Each searched list, and each entry's
	 * dictValue, must be non-null, or the loop throws NullPointerException.
	 */
	public BasicDictBean getBasicDictBeanByValue(String dictValue) {
		for (BasicDictBean basicDictBean : getViolaType()) {
			if (basicDictBean.getDictValue().equals(dictValue)) {
				return basicDictBean;
			}
		}
		for (BasicDictBean basicDictBean : getDirectionType()) {
			if (basicDictBean.getDictValue().equals(dictValue)) {
				return basicDictBean;
			}
		}
		for (BasicDictBean basicDictBean : getPlateColorType()) {
			if (basicDictBean.getDictValue().equals(dictValue)) {
				return basicDictBean;
			}
		}
		for (BasicDictBean basicDictBean : getCarType()) {
			if (basicDictBean.getDictValue().equals(dictValue)) {
				return basicDictBean;
			}
		}
		return null;
	}
	
	
	
	public List<BasicDictBean> getViolaType() {
		return violaType;
	}

	public void setViolaType(List<BasicDictBean> violaType) {
		this.violaType = violaType;
	}

	public List<BasicDictBean> getVideoType() {
		return videoType;
	}

	public void setVideoType(List<BasicDictBean> videoType) {
		this.videoType = videoType;
	}

	public List<BasicDictBean> getDirectionType() {
		return directionType;
	}

	public void setDirectionType(List<BasicDictBean> directionType) {
		this.directionType = directionType;
	}

	public List<BasicDictBean> getPlateColorType() {
		return plateColorType;
	}

	public void setPlateColorType(List<BasicDictBean> plateColorType) {
		this.plateColorType = plateColorType;
	}

	public List<BasicDictBean> getCarType() {
		return carType;
	}

	public void setCarType(List<BasicDictBean> carType) {
		this.carType = carType;
	}
	
	
	/**
	 * Returns an empty list, never null, when carType is null or empty; otherwise it returns each
	 * dictValue in order, so entries with values X and Y give [X, Y].
	 */
	public List<String> getCarTypeStringList(){
		List<String> typeStringList=new ArrayList<>();
		if(getCarType()==null||getCarType().size()==0){
			
		}else {
			for (int i = 0; i < getCarType().size(); i++) {
				typeStringList.add(getCarType().get(i).getDictValue());			
			}
			
		}
		return typeStringList;
	}
	
	
	/**
	 * Same rule as getCarTypeStringList, applied to plateColorType.
	 */
	public List<String> getPlateColorTypeStringList(){
		List<String> typeStringList=new ArrayList<>();
		if(getPlateColorType()==null||getPlateColorType().size()==0){
			
		}else {
			for (int i = 0; i < getPlateColorType().size(); i++) {
				typeStringList.add(getPlateColorType().get(i).getDictValue());			
			}
			
		}
		return typeStringList;
	}
	
	/**
	 * Same rule as getCarTypeStringList, applied to directionType.
	 */
	public List<String> getDirectionStringList(){
		List<String> typeStringList=new ArrayList<>();
		if(getDirectionType()==null||getDirectionType().size()==0){
			
		}else {
			for (int i = 0; i < getDirectionType().size(); i++) {
				typeStringList.add(getDirectionType().get(i).getDictValue());			
			}
			
		}
		return typeStringList;
	}
	
	/**
	 * Same rule as getCarTypeStringList, applied to violaType.
	 */
	public List<String> getViolaTypeStringList(){
		List<String> typeStringList=new ArrayList<>();
		if(getViolaType()==null||getViolaType().size()==0){
			
		}else {
			for (int i = 0; i < getViolaType().size(); i++) {
				typeStringList.add(getViolaType().get(i).getDictValue());			
			}
			
		}
		return typeStringList;
	}

}
