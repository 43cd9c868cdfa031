/*
 * Holds one business category, optionally with nested subcategories, and converts it to and from
 * org.json objects. toJson and fromJson both recurse over childChannelList under the key "child".
 * Only id, name, icon, check and the children make the round trip; count and normalTag are not
 * written, so a model rebuilt by fromJson has them at 0 and null. size() is the null-safe child
 * count that hasChild, getDecription and toJson rely on.
 */
package com.welnelio.esearch.model;

import com.welnelio.esearch.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务对象类<br/>
 * 用来保存业务分类信息。<br/>
 * 说明：<br/>
 * 此业务分类可能：<br/>
 * 1> 只有自己<br/>
 * 2> 自己 + 第一个子节点<br/>
 * 3> 自己 + 所有子节点<br/>
 * 3种类型。<br/>
 * 区别在于{@link ChannelModel#childChannelList}是否为空，这个属性是用来装入此业务分类的子分类信息的。
 *
 */
public class ChannelModel implements Serializable {
	private static final long serialVersionUID = 9020874622717525572L;
	private String id;// 编号
	private String name;// 名称
	private String icon;// 图标名称
	private List<ChannelModel> childChannelList;// 子节点
	/**
	 * Selection state; unlike count and normalTag it is written by toJson and read back by
	 * fromJson.
	 */
	private boolean check;// 是否选择
	private int count;// 用户标记一级分类下子分类项的数量
	private String normalTag;//标签

	public String getNormalTag() {
		return normalTag;
	}

	public void setNormalTag(String normalTag) {
		this.normalTag = normalTag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Joins the names of at most the first four children, each followed by two spaces, e.g.
	 * children A to E give "A  B  C  D  "; with no children the builder stays empty and the
	 * category's own name is returned.
	 */
	public String getDecription() {
		StringBuilder sb = new StringBuilder();
		int limit = 0;
		for (int i = 0; i < size(); i++) {
			sb.append(childChannelList.get(i).getName() + "  ");
			if (++limit == 4) {
				break;
			}
		}
		return sb.length() == 0 ? this.name : sb.toString();
	}

	public boolean hasChild() {
		return size() > 0;
	}

	public int size() {
		// A null list counts as zero children, so a category whose list was never set behaves as
		// having none.
		return childChannelList == null ? 0 : childChannelList.size();
	}

	public List<ChannelModel> getChildChannelList() {
		return childChannelList;
	}

	public void setChildChannelList(List<ChannelModel> childChannelList) {
		this.childChannelList = childChannelList;
	}

	/**
	 * 是否选中
	 * 
	 * @return
	 */
	public boolean isCheck() {
		return check;
	}

	/**
	 * 设置是否选中
	 * 
	 * @param check
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 将此对象转成Json。
	 * 
	 * @return
	 */
	public JSONObject toJson() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", id); // 编号
			jsonObject.put("name", name); // 名称
			jsonObject.put("icon", icon); // 图标名称
			jsonObject.put("check", check); // 是否选中
			// The "child" key is written only when there is at least one child, so an empty list
			// and a null list produce the same JSON.
			if (hasChild()) {
				JSONArray jsonArray = new JSONArray();
				for (ChannelModel channelModel : childChannelList) {
					JSONObject childJsonObject = channelModel.toJson();
					// A child that failed makes the whole tree's result null rather than dropping
					// just that child.
					if (childJsonObject == null)
						return null;
					jsonArray.put(childJsonObject);
				}
				jsonObject.put("child", jsonArray); // 业务类型下的子节点
			}
			LogUtils.d("ChannelModel To Json", jsonObject.toString());
		} catch (Exception e) {
			LogUtils.e("ChannelModel To Json ERROR");
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 将Json转化成本对象。
	 * 
	 * @param jsonObj
	 * @return
	 */
	public static ChannelModel fromJson(JSONObject jsonObj) {
		ChannelModel channelModel = null;
		// A null input yields null; missing keys become "" via optString and false via optBoolean.
		if (jsonObj != null) {
			channelModel = new ChannelModel();
			try {
				channelModel.setId(jsonObj.optString("id"));
				channelModel.setName(jsonObj.optString("name"));
				channelModel.setIcon(jsonObj.optString("icon"));
				channelModel.setCheck(jsonObj.optBoolean("check"));

				if (jsonObj.has("child")) {
					List<ChannelModel> list = new ArrayList<ChannelModel>();
					JSONArray array = jsonObj.optJSONArray("child");
					for (int i = 0; i < array.length(); i++) {
						ChannelModel model = fromJson(array.getJSONObject(i));
						if (model == null)
							return null;
						list.add(model);
					}
					channelModel.setChildChannelList(list);

					return channelModel;
				}
			} catch (Exception e) {
				// On a read error, such as "child" not holding an array of objects, the node is
				// returned with its plain fields set but without a child list.
				LogUtils.e("ChannelModel From Json ERROR");
			}
		}

		return channelModel;
	}
}
