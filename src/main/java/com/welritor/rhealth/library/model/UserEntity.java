/*
 * Plain user record with six fields, and equality and hashing are based on all of them. equals and
 * hashCode cover the same fields, so two instances with matching values compare equal and produce
 * the same hash.
 */
package com.welritor.rhealth.library.model;

public class UserEntity {

    private String guid;
    private String name;
    private String avatar;
    private String phone;
    private String email;
    private int status;

    public UserEntity() {
    }

    public UserEntity(String guid, String name, String avatar, String phone, String email, int status) {
        this.guid = guid;
        this.name = name;
        this.avatar = avatar;
        this.phone = phone;
        this.email = email;
        this.status = status;
    }

    /**
     * Each String field is compared null-safely: two nulls match, but a null against a non-null
     * value does not. Instances of subclasses also pass the instanceof check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserEntity)) return false;

        UserEntity that = (UserEntity) o;

        if ((guid != null) ? !guid.equals(that.guid) : that.guid != null) return false;
        if (status != that.status) return false;
        if ((avatar != null) ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        if ((email != null) ? !email.equals(that.email) : that.email != null) return false;
        if ((name != null) ? !name.equals(that.name) : that.name != null) return false;
        if ((phone != null) ? !phone.equals(that.phone) : that.phone != null) return false;

        return true;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Builds the hash with a multiply-by-31 chain in field order, where a null field contributes
     * 0.
     */
    @Override
    public int hashCode() {
        int hash = guid != null ? guid.hashCode() : 0;
        hash = 31 * hash + (name != null ? name.hashCode() : 0);
        hash = 31 * hash + (avatar != null ? avatar.hashCode() : 0);
        hash = 31 * hash + (phone != null ? phone.hashCode() : 0);
        hash = 31 * hash + (email != null ? email.hashCode() : 0);
        hash = 31 * hash + status;
        return hash;
    }

    /**
     * True only when status is exactly 3; any other value, including the 0 left by the no-argument
     * constructor, counts as not deleted.
     */
    public boolean isDeleted() {
        return status == 3;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The parameter named key is stored as the guid.
     */
    public void setGuid(String key) {
        this.guid = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The guid is printed under the label key and is not quoted, unlike the other string fields.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "key=" + guid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", status=" + status +
                '}';
    }
}
