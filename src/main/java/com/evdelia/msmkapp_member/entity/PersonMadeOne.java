/*
 * Describes one category with an icon, id and name, plus the list of PersonMadeTwo entries under
 * it.
 */
package com.evdelia.msmkapp_member.entity;

import java.util.List;

/**
 * 用户定制的大类
 */
public class PersonMadeOne {
	private String icon;
	private String template_category_id;
	private String category_name;
	/**
	 * getList returns this same reference, so edits made through it change this object. The list
	 * is null until setList is called, and child ids are not checked against template_category_id.
	 */
	private List<PersonMadeTwo> list;
	
	
	public List<PersonMadeTwo> getList() {
		return list;
	}
	public void setList(List<PersonMadeTwo> list) {
		this.list = list;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTemplate_category_id() {
		return template_category_id;
	}
	public void setTemplate_category_id(String template_category_id) {
		this.template_category_id = template_category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	
}
