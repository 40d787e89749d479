/*
 * Holds one faucet's settings as a plain data object: its id, name, address, coin type, claim
 * range and timer, two timestamps and a set of behavior flags, all filled in by a single
 * constructor. Some fields can be changed afterwards through setters. Name, description, type,
 * enabled, special, userAgentFake, creationDate, min, max, timer and lastClaim have getters only.
 * FaucetAdapter and AddFaucetAdapter read the name, min, max, timer and type id to draw list rows.
 */
package com.daltefen.freebitcoin1.free.dto;

public class Faucet {

    private String faucetId;
    private String faucetName;
    private String faucetUrl;
    private String faucetDescription;
    /**
     * Holds numeric text. The adapters parse it with Integer.valueOf and map 1 to 12 onto coin
     * icons.
     */
    private String faucetTypeId;
    private boolean enabled;
    private boolean special;
    private boolean userAgentFake;
    /**
     * Boxed, so unlike min, max and timer it may be null, as may lastClaim.
     */
    private Integer creationDate;
    /**
     * The adapters show min and max together as the row's claim range, in the form "min - max".
     */
    private int min;
    private int max;
    /**
     * Both adapters display this after the claim time label.
     */
    private int timer;
    private Integer lastClaim;
    /**
     * Kept as text and set only through the constructor or setSlimit. Nothing here parses it.
     */
    private String slimit;
    /**
     * empty, deleted and needRefresh have setters, so they can change after the faucet is built.
     */
    private boolean empty;
    private boolean deleted;
    private boolean needRefresh;
    private boolean javascript;
    private boolean hard;
    private boolean custom;
    /**
     * Stored as text only. This class does not run or check it.
     */
    private String customJs;
    private boolean registration;
    private String payout;
    private boolean manCashout;
    private boolean submitButton;
    private boolean redirAllowed;

    /**
     * The argument order differs from the field order: slimit comes after customJs, and enable and
     * reg are stored in enabled and registration. Values are stored as given, without checks.
     */
    public Faucet(String faucetId, String faucetName, String faucetUrl, String faucetDescription,
                  String faucetTypeId, boolean enable, boolean special, boolean userAgentFake, Integer creationDate, int min,
                  int max, int timer, Integer lastClaim, boolean empty, boolean deleted, boolean needRefresh,
                  boolean javascript, boolean hard, boolean custom, String customJs,
                  String slimit, boolean reg, String payout,
                  boolean manCashout, boolean submitButton, boolean redirAllowed) {
        super();
        this.faucetId = faucetId;
        this.faucetName = faucetName;
        this.faucetUrl = faucetUrl;
        this.faucetDescription = faucetDescription;
        this.faucetTypeId = faucetTypeId;
        this.enabled = enable;
        this.special = special;
        this.userAgentFake = userAgentFake;
        this.creationDate = creationDate;
        this.min = min;
        this.max = max;
        this.timer = timer;
        this.lastClaim = lastClaim;
        this.slimit = slimit;
        this.empty = empty;
        this.deleted = deleted;
        this.needRefresh = needRefresh;
        this.javascript = javascript;
        this.hard = hard;
        this.custom = custom;
        this.customJs = customJs;
        this.registration = reg;
        this.payout = payout;
        this.manCashout = manCashout;
        this.submitButton = submitButton;
        this.redirAllowed = redirAllowed;
    }

    public String getCustomJs() {
        return customJs;
    }

    public void setCustomJs(String customJs) {
        this.customJs = customJs;
    }

    public boolean isJavascript() {
        return javascript;
    }

    public void setJavascript(boolean javascript) {
        this.javascript = javascript;
    }

    public boolean isHard() {
        return hard;
    }

    public void setHard(boolean hard) {
        this.hard = hard;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getFaucetName() {
        return faucetName;
    }

    public String getFaucetUrl() {
        return faucetUrl;
    }

    public void setFaucetUrl(String faucetUrl) {
        this.faucetUrl = faucetUrl;
    }

    public String getFaucetDescription() {
        return faucetDescription;
    }

    public String getFaucetTypeId() {
        return faucetTypeId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSpecial() {
        return special;
    }

    /**
     * Returns the userAgentFake flag. No separate field backs this name.
     */
    public boolean isDetectingADBlock() {
        return userAgentFake;
    }

    public Integer getCreationDate() {
        return creationDate;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getTimer() {
        return timer;
    }

    public Integer getLastClaim() {
        return lastClaim;
    }

    public String getFaucetId() {
        return faucetId;
    }

    public void setFaucetId(String faucetId) {
        this.faucetId = faucetId;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public String getSlimit() {
        return slimit;
    }

    public void setSlimit(String slimit) {
        this.slimit = slimit;
    }

    public boolean isRegistration() {
        return registration;
    }

    public void setRegistration(boolean registration) {
        this.registration = registration;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    public boolean isManCashout() {
        return manCashout;
    }

    public void setManCashout(boolean manCashout) {
        this.manCashout = manCashout;
    }

    public boolean isSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(boolean submitButton) {
        this.submitButton = submitButton;
    }

    public boolean isRedirAllowed() {
        return redirAllowed;
    }

    public void setRedirAllowed(boolean redir_allowed) {
        this.redirAllowed = redir_allowed;
    }

}
