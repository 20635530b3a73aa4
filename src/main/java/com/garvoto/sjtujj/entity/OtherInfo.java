/*
 * Generic id and display-name pair, used for option lists such as provinces, degrees or
 * departments that are parsed from server JSON.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;

/**其他信息，为了避免重复创建JAVABEAN*/
public class OtherInfo implements Serializable {

	private String id;
	private String name;
	
	public OtherInfo(){
		
	}
	
	public OtherInfo(String id,String title){
		this.id = id;
		this.name = title;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public void setName(String title){
		this.name = title;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
}
