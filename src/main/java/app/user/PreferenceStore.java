package app.user;

/**
 * A profile picture version of UserInfo (hd_profile_pic_url_info); nothing reads its fields.
 */
public class PreferenceStore {
}
