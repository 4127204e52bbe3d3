package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import rugby.flyer.cocole.lief.models.UnitySp;

/**
 * One chat message of a work order.
 *
 * contenttype: "0" text, "1" image URL, "2" video (content: cover/thumbnail URL, video: the clip),
 * "3" emoji image URL, "4" FAQ card (title, description, question_id). uid is the sender: the
 * user's own id for the user's messages, anything else for the service. read is "1" once the
 * service has read a user message; readContent is the label shown under it.
 */
public class ChatListBean {

    @SerializedName("chat_id")
    private String chatId;

    @SerializedName("uid")
    private String uid;

    @SerializedName("contenttype")
    private String contenttype;

    @SerializedName("content")
    private String content;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("question_id")
    private String questionId;

    @SerializedName("video")
    private String video;

    @SerializedName("serviceNick")
    private String serviceNick;

    @SerializedName("avatarImages")
    private String avatarImages;

    @SerializedName("dateStr")
    private String dateStr;

    @SerializedName("read")
    private String read;

    @SerializedName("readContent")
    private String readContent;

    /** Adapter position this message was last bound at; not part of the JSON. */
    private transient int uiPos;

    public static final String TYPE_TEXT = "0";
    public static final String TYPE_IMG = "1";
    public static final String TYPE_VIDEO = "2";
    public static final String TYPE_EMJ = "3";
    public static final String TYPE_MORE = "4";

    @NonNull
    public String getChatId() {
        return chatId == null ? "" : chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /** The chat id as a number for ordering; 0 when it is not numeric. */
    public long chatIdNum() {
        try {
            return Long.parseLong(getChatId().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** True when the signed-in user sent this message. */
    public boolean isOnUserId() {
        String me = UnitySp.getUserid();
        return uid != null && !uid.isEmpty() && uid.equals(me);
    }

    @NonNull
    public String getContenttype() {
        return contenttype == null ? TYPE_TEXT : contenttype.trim();
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    @NonNull
    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Nullable
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    @Nullable
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    @Nullable
    public String getServiceNick() {
        return serviceNick;
    }

    public void setServiceNick(String serviceNick) {
        this.serviceNick = serviceNick;
    }

    @Nullable
    public String getAvatarImages() {
        return avatarImages;
    }

    public void setAvatarImages(String avatarImages) {
        this.avatarImages = avatarImages;
    }

    @Nullable
    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    @Nullable
    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    /** True while the service has not read this message. */
    public boolean isUnRead() {
        return !"1".equals(read);
    }

    @Nullable
    public String getReadContent() {
        return readContent;
    }

    public void setReadContent(String readContent) {
        this.readContent = readContent;
    }

    /** The read label to show under a user message ("" when the server sent none). */
    @NonNull
    public String getIsReadContent() {
        return readContent == null ? "" : readContent;
    }

    public int getUiPos() {
        return uiPos;
    }

    public void setUiPos(int uiPos) {
        this.uiPos = uiPos;
    }
}
