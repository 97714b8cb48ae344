package com.ixvatia.obj;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 리소스 리스트의 항목에서 데이터를 액세스할 때 사용하는 클래스
 */
public class ResourceListItem {

    /**
     * 로컬 데이터베이스 ID
     */
    @Id
    private transient int _id;
    /**
     * Server-side identifier, kept separate from the local _id.
     */
    private Integer id;
    /**
     * 작업 코드
     */
    private Integer operate_type;
    /**
     * 리소스 이름
     */
    private String resource_name;
    /**
     * 리소스 버전
     */
    private String resource_versionname;
    /**
     * 리소스 설명
     */
    private String resource_desc;
    /**
     * 리소스 유형
     */
    private Integer resource_type;
    /**
     * 파일 형식
     */
    private String format;
    /**
     * 파일 크기
     */
    private String resource_size;
    /**
     * 파일 재생 시간
     */
    private String resource_time_long;
    /**
     * 높이 * 너비
     */
    private String resource_high_wide;
    /**
     * UUIDString
     */
    private String uuid;
    private Integer phone_app_id;
    private Integer channel_id;
    private String mac_addr;
    private String udid;
    private String os_version;
    /**
     * 버전 이름
     */
    private String versionName;

    /**
     * 
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Chainable setter. Each with-method below sets its field and returns this.
     */
    public ResourceListItem withId(Integer id) {
        this.id = id;
        return this;
    }

    /**
     * 
     * @return The operateType
     */
    public Integer getOperate_type() {
        return operate_type;
    }

    /**
     * 
     * @param operate_type The operate_type
     */
    public void setOperate_type(Integer operate_type) {
        this.operate_type = operate_type;
    }

    public ResourceListItem withOperate_type(Integer operate_type) {
        this.operate_type = operate_type;
        return this;
    }

    /**
     * 
     * @return The resourceName
     */
    public String getResource_name() {
        return resource_name;
    }

    /**
     * 
     * @param resource_name The resource_name
     */
    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public ResourceListItem withResource_name(String resource_name) {
        this.resource_name = resource_name;
        return this;
    }

    /**
     * 
     * @return The resourceVersionname
     */
    public String getResource_versionname() {
        return resource_versionname;
    }

    /**
     * 
     * @param resource_versionname The resource_versionname
     */
    public void setResource_versionname(String resource_versionname) {
        this.resource_versionname = resource_versionname;
    }

    public ResourceListItem withResource_versionname(String resource_versionname) {
        this.resource_versionname = resource_versionname;
        return this;
    }

    /**
     * 
     * @return The resourceDesc
     */
    public String getResource_desc() {
        return resource_desc;
    }

    /**
     * 
     * @param resource_desc The resource_desc
     */
    public void setResource_desc(String resource_desc) {
        this.resource_desc = resource_desc;
    }

    public ResourceListItem withResource_desc(String resource_desc) {
        this.resource_desc = resource_desc;
        return this;
    }

    /**
     * 
     * @return The resourceType
     */
    public Integer getResource_type() {
        return resource_type;
    }

    /**
     * 
     * @param resource_type The resource_type
     */
    public void setResource_type(Integer resource_type) {
        this.resource_type = resource_type;
    }

    public ResourceListItem withResource_type(Integer resource_type) {
        this.resource_type = resource_type;
        return this;
    }

    /**
     * 
     * @return The format
     */
    public String getFormat() {
        return format;
    }

    /**
     * 
     * @param format The format
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public ResourceListItem withFormat(String format) {
        this.format = format;
        return this;
    }

    /**
     * 
     * @return The resourceSize
     */
    public String getResource_size() {
        return resource_size;
    }

    /**
     * 
     * @param resource_size The resource_size
     */
    public void setResource_size(String resource_size) {
        this.resource_size = resource_size;
    }

    public ResourceListItem withResource_size(String resource_size) {
        this.resource_size = resource_size;
        return this;
    }

    /**
     * 
     * @return The resourceTimeLong
     */
    public String getResource_time_long() {
        return resource_time_long;
    }

    /**
     * 
     * @param resource_time_long The resource_time_long
     */
    public void setResource_time_long(String resource_time_long) {
        this.resource_time_long = resource_time_long;
    }

    public ResourceListItem withResource_time_long(String resource_time_long) {
        this.resource_time_long = resource_time_long;
        return this;
    }

    /**
     * 
     * @return The resourceHighWide
     */
    public String getResource_high_wide() {
        return resource_high_wide;
    }

    /**
     * 
     * @param resource_high_wide The resource_high_wide
     */
    public void setResource_high_wide(String resource_high_wide) {
        this.resource_high_wide = resource_high_wide;
    }

    public ResourceListItem withResource_high_wide(String resource_high_wide) {
        this.resource_high_wide = resource_high_wide;
        return this;
    }

    /**
     * 
     * @return The uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 
     * @param uuid The uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ResourceListItem withUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * 
     * @return The phoneAppId
     */
    public Integer getPhone_app_id() {
        return phone_app_id;
    }

    /**
     * 
     * @param phone_app_id The phone_app_id
     */
    public void setPhone_app_id(Integer phone_app_id) {
        this.phone_app_id = phone_app_id;
    }

    public ResourceListItem withPhone_app_id(Integer phone_app_id) {
        this.phone_app_id = phone_app_id;
        return this;
    }

    /**
     * 
     * @return The channelId
     */
    public Integer getChannel_id() {
        return channel_id;
    }

    /**
     * 
     * @param channel_id The channel_id
     */
    public void setChannel_id(Integer channel_id) {
        this.channel_id = channel_id;
    }

    public ResourceListItem withChannel_id(Integer channel_id) {
        this.channel_id = channel_id;
        return this;
    }

    /**
     * 
     * @return The macAddr
     */
    public String getMac_addr() {
        return mac_addr;
    }

    /**
     * 
     * @param mac_addr The mac_addr
     */
    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public ResourceListItem withMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
        return this;
    }

    /**
     * 
     * @return The udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * 
     * @param udid The udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }

    public ResourceListItem withUdid(String udid) {
        this.udid = udid;
        return this;
    }

    /**
     * 
     * @return The osVersion
     */
    public String getOs_version() {
        return os_version;
    }

    /**
     * 
     * @param os_version The os_version
     */
    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public ResourceListItem withOs_version(String os_version) {
        this.os_version = os_version;
        return this;
    }

    /**
     * 
     * @return The versionName
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * 
     * @param versionName The versionName
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public ResourceListItem withVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    /**
     * 数据库ID
     * @return The _id
     */
    public int get_id() {
        return _id;
    }

    /**
     * 
     * @param _id The _id
     */
    public void set_id(int _id) {
        this._id = _id;
    }

}
