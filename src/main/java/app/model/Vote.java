/*
 * Models one vote with its options and serializes it to a Gson JsonObject. Several enum fields are
 * set from numeric indexes through values()[index], so each of those setters depends on the
 * position of constants in its MeetingTypes enum. toJson writes those fields by constant name and
 * nests each VoteOption's own toJson output under options.
 */
package app.model;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.model.MeetingTypes.AnonymityType;
import app.model.MeetingTypes.ConductStatus;
import app.model.MeetingTypes.RoleType;
import app.model.MeetingTypes.SelectionType;
import app.model.MeetingTypes.ValidityPeriod;

/**
 * @Description: 投票实体类
 */
public class Vote {

	private int voteId;
	private ConductStatus status;
	private String content;//内容
	/**
	 * The field is public as well as having a getter and setter, so callers can swap the list
	 * directly. toJson reads whatever it holds at call time.
	 */
	public  List<VoteOption> options;//选项
	private ValidityPeriod validity;
	private SelectionType mode;
	private AnonymityType privacy;
	private RoleType result;
	private int createId;//创建者id
	private String creator;//姓名
	private boolean isCreator;
	private String createTime;
	private String expireTime;
	/**
	 * Boxed, so it is null until setVoted runs, and getIsVoted can return null.
	 */
	private Boolean isVoted;//是否参与
	private int total;
	/**
	 * Printed by toString, but toJson writes neither of them.
	 */
	private String startTime,endTime;


	public String getContent() {
		return content;
	}
	public void setVoted(Boolean voted) {
		isVoted = voted;
	}

	public void setOptions(List<VoteOption> options) {
		this.options = options;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsCreator(boolean creator) {
		isCreator = creator;
	}

	public void setCreateId(int createId) {
		this.createId = createId;
	}

	public void setStatus(ConductStatus status) {
		this.status = status;
	}

	/**
	 * Index overload: 1 gives STOP, and an index outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException. The enum overload above stores the value as given, null
	 * included.
	 */
	public void setStatus(int index) {
		this.status = ConductStatus.values()[index];
	}

	public int getCreateId() {
		return createId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * For example, setMode(1) selects MULTIPLE, which toJson later writes as "mode":"MULTIPLE".
	 */
	public void setMode(int index) {
		this.mode = SelectionType.values()[index];
	}

	public String getCreator() {
		return creator;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setPrivacy(int index) {
		this.privacy = AnonymityType.values()[index];
	}

	public String getEndTime() {
		return endTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setResult(int index) {
		this.result = RoleType.values()[index];
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getVoteId() {
		return voteId;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Boolean getIsVoted() {
		return isVoted;
	}

	public void setValidity(int index) {
		this.validity = ValidityPeriod.values()[index];
	}

	public SelectionType getMode() {
		return mode;
	}

	public List<VoteOption> getOptions() {
		return options;
	}

	public AnonymityType getPrivacy() {
		return privacy;
	}

	public RoleType getResult() {
		return result;
	}

	public String getStartTime() {
		return startTime;
	}

	public ConductStatus getStatus() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public ValidityPeriod getValidity() {
		return validity;
	}
	public boolean isCreator() {
		return isCreator;
	}

	public JsonObject toJson() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id",voteId);
		// Enum fields are added only when set, so a vote built without them has no status,
		// validity, mode, privacy or result keys. The value written is the constant's toString,
		// which is its name.
		if (status != null) {
			jsonObject.addProperty("status", status.toString());
		}
		// String and Boolean fields are added even when null; Gson's addProperty stores a JsonNull
		// for them.
		jsonObject.addProperty("content",content);
		if (validity != null) {
			jsonObject.addProperty("validity",validity.toString());
		}
		if (mode != null) {
			jsonObject.addProperty("mode",mode.toString());
		}
		if (privacy != null) {
			jsonObject.addProperty("privacy",privacy.toString());
		}
		if (result != null) {
			jsonObject.addProperty("result",result.toString());
		}
		// The keys use snake case for create_id, create_time and expire_time but camel case for
		// isCreator and isVoted.
		jsonObject.addProperty("create_id",createId);
		jsonObject.addProperty("creator",creator);
		jsonObject.addProperty("isCreator",isCreator);
		jsonObject.addProperty("create_time",createTime);
		jsonObject.addProperty("expire_time",expireTime);
		jsonObject.addProperty("isVoted",isVoted);
		jsonObject.addProperty("total",total);
		// A null list leaves out the options key, while an empty list writes an empty array.
		if(options!=null){
			JsonArray jsonArrayOption = new JsonArray();
			for(VoteOption option : options){
				jsonArrayOption.add(option.toJson());
			}
			jsonObject.add("options",jsonArrayOption);
		}
		return jsonObject;
	}
	@Override
	public String toString() {
		// Unlike toJson, this includes startTime and endTime and prints unset enum fields as null.
		return "ITCVote{" +
				"id=" + voteId +
				", status=" + status +
				", content='" + content + '\'' +
				", options=" + options +
				", validity=" + validity +
				", mode=" + mode +
				", privacy=" + privacy +
				", result=" + result +
				", create_id=" + createId +
				", creator='" + creator + '\'' +
				", isCreator=" + isCreator +
				", create_time='" + createTime + '\'' +
				", expire_time='" + expireTime + '\'' +
				", isVoted=" + isVoted +
				", total=" + total +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				'}';
	}


}
