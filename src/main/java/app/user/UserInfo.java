/*
 * Holds one account's full profile: counts, contact and address text, coordinates, profile picture
 * data and a loosely typed friendship_status map, with public fields plus a getter and setter for
 * each. Setters store the reference they are given, so a list or map passed in stays shared with
 * the caller. Nothing checks values, so any field may be null, zero or false when never set.
 * toString prints almost every field in its own order under the label Userinfo.
 */
package app.user;

import java.util.List;
import java.util.Map;

public class UserInfo {
    public String address_street;
    public String biography;
    public String business_contact_method;
    public String city_name;
    public String direct_messaging;
    public String external_lynx_url;
    public String external_url;
    /**
     * Counts are int, so each defaults to 0, and an unset count looks the same as a real zero.
     */
    public int follower_count;
    public int following_count;
    public String full_name;
    public int geo_media_count;
    public boolean has_anonymous_profile_picture;
    public boolean has_biography_translation;
    public boolean has_chaining;
    /**
     * In toString this prints through its own toString, and the versions list prints as its
     * elements joined in square brackets, such as [a, b].
     */
    public PreferenceStore hd_profile_pic_url_info;
    public List<PreferenceStore> hd_profile_pic_versions;
    public boolean is_business;
    public boolean is_favorite;
    public boolean is_private;
    public boolean is_verified;
    /**
     * Coordinates are float. Near 51 the gap between neighbouring values is 2^-18, about
     * 0.0000038, so finer digits are lost. When unset they read 0.0, which is also a valid
     * position.
     */
    public float latitude;
    public float longitude;
    public int media_count;
    public long pk;
    public String profile_pic_id;
    public String profile_pic_url;
    public String public_email;
    public String public_phone_country_code;
    public String public_phone_number;
    public String username;
    public int usertags_count;
    public String zip;
    /**
     * repeatCount and isfollowing are the only fields toString leaves out, so a printed record
     * never shows them.
     */
    public int repeatCount;
    public boolean isfollowing;
    /**
     * Values are typed Object, so a reader must check and cast each entry before use. In toString
     * the entries print through the map's own toString.
     */
    public Map<String,Object> friendship_status;

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
    public Map<String,Object> getFriendship_status()
    {
        return friendship_status;
    }
    /**
     * Keeps the caller's map itself, so later changes made to that map show up in this record.
     */
    public void setFriendship_status(Map<String,Object> friendship_status)
    {
        this.friendship_status = friendship_status;
    }

    /**
     * isfollowing is stored apart from friendship_status, and nothing here keeps the two in
     * agreement.
     */
    public boolean isIsfollowing() {
        return isfollowing;
    }

    public void setIsfollowing(boolean isfollowing) {
        this.isfollowing = isfollowing;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setBusiness_contact_method(String business_contact_method) {
        this.business_contact_method = business_contact_method;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setDirect_messaging(String direct_messaging) {
        this.direct_messaging = direct_messaging;
    }

    public void setExternal_lynx_url(String external_lynx_url) {
        this.external_lynx_url = external_lynx_url;
    }

    public void setExternal_url(String external_url) {
        this.external_url = external_url;
    }

    /**
     * There is no range check, so a negative count is stored as given.
     */
    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public void setFollowing_count(int following_count) {
        this.following_count = following_count;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setGeo_media_count(int geo_media_count) {
        this.geo_media_count = geo_media_count;
    }

    public void setHas_anonymous_profile_picture(boolean has_anonymous_profile_picture) {
        this.has_anonymous_profile_picture = has_anonymous_profile_picture;
    }

    public void setHas_biography_translation(boolean has_biography_translation) {
        this.has_biography_translation = has_biography_translation;
    }

    public void setHas_chaining(boolean has_chaining) {
        this.has_chaining = has_chaining;
    }

    /**
     * Both picture setters keep the given reference. Passing null clears the field, and toString
     * then prints null for it.
     */
    public void setHd_profile_pic_url_info(PreferenceStore hd_profile_pic_url_info) {
        this.hd_profile_pic_url_info = hd_profile_pic_url_info;
    }

    public void setHd_profile_pic_versions(List<PreferenceStore> hd_profile_pic_versions) {
        this.hd_profile_pic_versions = hd_profile_pic_versions;
    }

    /**
     * Latitude and longitude are set independently, so one can be updated while the other keeps
     * its old value.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setMedia_count(int media_count) {
        this.media_count = media_count;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setProfile_pic_id(String profile_pic_id) {
        this.profile_pic_id = profile_pic_id;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setPublic_email(String public_email) {
        this.public_email = public_email;
    }

    public void setPublic_phone_country_code(String public_phone_country_code) {
        this.public_phone_country_code = public_phone_country_code;
    }

    public void setPublic_phone_number(String public_phone_number) {
        this.public_phone_number = public_phone_number;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertags_count(int usertags_count) {
        this.usertags_count = usertags_count;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * The set_ methods write the is_ flags, and their matching readers are is_business,
     * is_favorite, is_private and is_verified, with no get or is prefix.
     */
    public void set_business(boolean is_business) {
        this.is_business = is_business;
    }

    public void set_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void set_private(boolean is_private) {
        this.is_private = is_private;
    }

    public void set_verified(boolean is_verified) {
        this.is_verified = is_verified;
    }

    public String toString() {
        // Concatenation turns null fields into the text null and calls toString on the nested
        // picture data, list and map. super.toString is Object's class-name-and-hash form, so
        // records with equal fields still print differently. Email, phone, street, city and zip
        // all appear in this text.
        return "Userinfo(super=" + super.toString() + ", is_private=" + this.is_private() + ", is_verified=" + this.is_verified() + ", username=" + this.getUsername() + ", has_chaining=" + this.isHas_chaining()+ ", is_business=" + this.is_business() + ", media_count=" + this.getMedia_count() + ", profile_pic_id=" + this.getProfile_pic_id() + ", external_url=" + this.getExternal_url() + ", full_name=" + this.getFull_name() + ", has_biography_translation=" + this.isHas_biography_translation() + ", has_anonymous_profile_picture=" + this.isHas_anonymous_profile_picture() + ", is_favorite=" + this.is_favorite() + ", public_phone_country_code=" + this.getPublic_phone_country_code() + ", public_phone_number=" + this.getPublic_phone_number() + ", public_email=" + this.getPublic_email() + ", pk=" + this.getPk() + ", geo_media_count=" + this.getGeo_media_count() + ", usertags_count=" + this.getUsertags_count() + ", profile_pic_url=" + this.getProfile_pic_url() + ", address_street=" + this.getAddress_street() + ", city_name=" + this.getCity_name() + ", zip=" + this.getZip() + ", direct_messaging=" + this.getDirect_messaging() + ", business_contact_method=" + this.getBusiness_contact_method() + ", biography=" + this.getBiography() + ", follower_count=" + this.getFollower_count() + ", hd_profile_pic_versions=" + this.getHd_profile_pic_versions() + ", hd_profile_pic_url_info=" + this.getHd_profile_pic_url_info() + ", external_lynx_url=" + this.getExternal_lynx_url() + ", following_count=" + this.getFollowing_count() + ", latitude=" + this.getLatitude() + ", longitude=" + this.getLongitude() + ",friendship_status="+this.getFriendship_status()+")";
    }

    public boolean is_private() {
        return this.is_private;
    }

    public boolean is_verified() {
        return this.is_verified;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isHas_chaining() {
        return this.has_chaining;
    }

    public boolean is_business() {
        return this.is_business;
    }

    public int getMedia_count() {
        return this.media_count;
    }

    public String getProfile_pic_id() {
        return this.profile_pic_id;
    }

    public String getExternal_url() {
        return this.external_url;
    }

    public String getFull_name() {
        return this.full_name;
    }

    public boolean isHas_biography_translation() {
        return this.has_biography_translation;
    }

    public boolean isHas_anonymous_profile_picture() {
        return this.has_anonymous_profile_picture;
    }

    public boolean is_favorite() {
        return this.is_favorite;
    }

    /**
     * Country code and number are kept as two separate strings and are never combined here.
     */
    public String getPublic_phone_country_code() {
        return this.public_phone_country_code;
    }

    public String getPublic_phone_number() {
        return this.public_phone_number;
    }

    public String getPublic_email() {
        return this.public_email;
    }

    public long getPk() {
        return this.pk;
    }

    public int getGeo_media_count() {
        return this.geo_media_count;
    }

    public int getUsertags_count() {
        return this.usertags_count;
    }

    public String getProfile_pic_url() {
        return this.profile_pic_url;
    }

    public String getAddress_street() {
        return this.address_street;
    }

    public String getCity_name() {
        return this.city_name;
    }

    public String getZip() {
        return this.zip;
    }

    public String getDirect_messaging() {
        return this.direct_messaging;
    }

    public String getBusiness_contact_method() {
        return this.business_contact_method;
    }

    public String getBiography() {
        return this.biography;
    }

    public int getFollower_count() {
        return this.follower_count;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this record.
     */
    public List<PreferenceStore> getHd_profile_pic_versions() {
        return this.hd_profile_pic_versions;
    }

    public PreferenceStore getHd_profile_pic_url_info() {
        return this.hd_profile_pic_url_info;
    }

    public String getExternal_lynx_url() {
        return this.external_lynx_url;
    }

    public int getFollowing_count() {
        return this.following_count;
    }

    /**
     * Returns the value exactly as stored; widening it to double later does not bring back digits
     * lost when it was set.
     */
    public float getLatitude() {
        return this.latitude;
    }

    public float getLongitude() {
        return this.longitude;
    }

    /**
     * Leaves every field at its Java default: null references, zero numbers and false flags.
     */
    public UserInfo() {
    }
}
