/*
 * Holds the data for one selection card, with a getter and setter per field and no logic of its
 * own. In the shown selection model, mansion cards fill only the mansion id, title, description
 * and image, and language cards add the language fields. Tour cards fill the tour, licence, path
 * and fee-icon fields through setters after the no-argument constructor. Nothing here checks
 * values, so each getter returns whatever was last stored, and unset fields stay null, 0 or false.
 */
package com.zalnenor.android.ui.selection.model;

/**
 * SelectionModel card items.
 */
public class SelectionCardItem {
    private String cardTitle;
    private String cardDescription;
    /**
     * Drawable identifier that the selection model gets from an icon name through
     * IconResourceHelper; because it is an int, a card that never sets it holds 0.
     */
    private int cardImageResId;
    private String languageId;
    private String languageDisplayName;
    private String languageDescription;
    /**
     * The selection model's tour card builder sets 1 when the tour's type string equals "demo"
     * ignoring case, and 0 for any other value, including null.
     */
    private int tourType;
    private String tourId;
    /**
     * Can only be set through setTourSkuName, because the full constructor takes no SKU argument;
     * cards built with that constructor keep null here.
     */
    private String tourSkuName;
    private String tourDisplayName;
    private String contentPath;
    private String downloadPath;
    private String mansionId;
    /**
     * Drawable identifier that is read through getLicenceFeeIconId and written through
     * setLicenceFeeIcon, whose names differ from this field's name.
     */
    private int licenceFeeIcon;
    private boolean licenceAvailable;
    private String tourDescription;

    /**
     * Leaves every field at its default so that callers can set only the fields their kind of card
     * needs.
     */
    public SelectionCardItem() {

    }

    /**
     * Arguments are positional and most are Strings, so passing them in field-declaration order
     * compiles but stores values in the wrong fields. For example, the three language arguments
     * come near the end here, while the language fields are declared fourth to sixth; languageID
     * is stored in languageId.
     */
    public SelectionCardItem(String cardTitle,
                             String cardDescription,
                             int cardImageResId,
                             String contentPath,
                             String downloadPath,
                             String mansionId,
                             String tourId,
                             String tourDisplayName,
                             int tourType,
                             boolean licenceAvailable,
                             String tourDescription,
                             String languageID,
                             String languageDisplayName,
                             String languageDescription,
                             int licenceFeeIcon) {
        this.cardTitle = cardTitle;
        this.cardDescription = cardDescription;
        this.cardImageResId = cardImageResId;
        this.contentPath = contentPath;
        this.downloadPath = downloadPath;
        this.mansionId = mansionId;
        this.tourId = tourId;
        this.tourDisplayName = tourDisplayName;
        this.tourType = tourType;
        this.licenceAvailable = licenceAvailable;
        this.licenceFeeIcon = licenceFeeIcon;
        this.tourDescription = tourDescription;
        this.languageId = languageID;
        this.languageDisplayName = languageDisplayName;
        this.languageDescription = languageDescription;

    }

    public String getCardDescription() {
        return cardDescription;
    }

    public int getCardImageResId() {
        return cardImageResId;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getContentPath() {
        return contentPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getLanguageDescription() {
        return languageDescription;
    }

    public String getLanguageDisplayName() {
        return languageDisplayName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public int getLicenceFeeIconId() {
        return licenceFeeIcon;
    }

    public String getMansionId() {
        return mansionId;
    }

    public String getTourDescription() {
        return tourDescription;
    }

    public String getTourDisplayName() {
        return tourDisplayName;
    }

    public String getTourId() {
        return tourId;
    }

    public String getTourSkuName() {
        return tourSkuName;
    }

    public int getTourType() {
        return tourType;
    }

    /**
     * False by default; tour cards copy the tour's licence state here.
     */
    public boolean isLicenceAvailable() {
        return licenceAvailable;
    }

    public void setCardDescription(String cardDescription) {
        this.cardDescription = cardDescription;
    }

    public void setCardImageResId(int cardImageResId) {
        this.cardImageResId = cardImageResId;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setLanguageDescription(String languageDescription) {
        this.languageDescription = languageDescription;
    }

    public void setLanguageDisplayName(String languageDisplayName) {
        this.languageDisplayName = languageDisplayName;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setLicenceAvailable(boolean licenceAvailable) {
        this.licenceAvailable = licenceAvailable;
    }

    public void setLicenceFeeIcon(int licenceFeeIcon) {
        this.licenceFeeIcon = licenceFeeIcon;
    }

    public void setMansionId(String mansionId) {
        this.mansionId = mansionId;
    }

    public void setTourDescription(String tourDescription) {
        this.tourDescription = tourDescription;
    }

    public void setTourDisplayName(String tourDisplayName) {
        this.tourDisplayName = tourDisplayName;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setTourSkuName(String tourSkuName) {
        this.tourSkuName = tourSkuName;
    }

    public void setTourType(int tourType) {
        this.tourType = tourType;
    }

    @Override
    public String toString() {
        // Prints String fields inside single quotes and the ints and the boolean without quotes; a
        // null String shows as 'null', and tourSkuName is not printed.
        return "SelectionCardItem{" +
                "cardTitle='" + cardTitle + '\'' +
                ", cardDescription='" + cardDescription + '\'' +
                ", cardImageResId=" + cardImageResId +
                ", contentPath='" + contentPath + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", mansionId='" + mansionId + '\'' +
                ", tourId='" + tourId + '\'' +
                ", tourDisplayName='" + tourDisplayName + '\'' +
                ", tourType=" + tourType +
                ", licenceFeeIcon=" + licenceFeeIcon +
                ", licenceAvailable=" + licenceAvailable +
                ", tourDescription='" + tourDescription + '\'' +
                ", languageId='" + languageId + '\'' +
                ", languageDisplayName='" + languageDisplayName + '\'' +
                ", languageDescription='" + languageDescription + '\'' +
                '}';
    }
}
