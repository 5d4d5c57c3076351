package com.telmeno.naosdk.api.external;

import java.util.ArrayList;

/**
 *
 * Definition of an alert used within the fireAlert mechanism in the service.
 *
 */
public final class NaoAlert {

    public final int id;
    public final String name;
    public final String content;
    public final ArrayList<NAOAlertRule> rules;
    public final long startTime;
    public final long endTime;

    @Override
    public String toString() {
        // Fields are comma-separated with no spaces, e.g.
        // NaoAlert{id=3,name=x,content=y,rules=[],startTime=0,endTime=0}.
        StringBuilder builder = new StringBuilder();
        builder.append("NaoAlert{");
        builder.append("id=");
        builder.append(id);
        builder.append(",");
        builder.append("name=");
        builder.append(name);
        builder.append(",");
        builder.append("content=");
        builder.append(content);
        builder.append(",");
        builder.append("rules=");
        builder.append(rules);
        builder.append(",");
        builder.append("startTime=");
        builder.append(startTime);
        builder.append(",");
        builder.append("endTime=");
        builder.append(endTime);
        builder.append("}");
        return  builder.toString();
    }

    public NaoAlert(int id, String name, String content, ArrayList<NAOAlertRule> rules, long startTime, long endTime) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.rules = rules;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Gets the alert end time
     * @return the alert end time
     */
    public long getEndTime() {
        return this.endTime;
    }

    /**
     * The id of the Alert
     * @return the id of the Alert
     */
    public int getId() {
        return this.id;
    }

    /**
     * The name of the Alert
     * @return the name of the Alert
     */
    public String getName() {
        return this.name;
    }

    /**
     * The alert rules
     * @return the alert rules
     */
    public ArrayList<NAOAlertRule> getRules() {
        return this.rules;
    }

    /**
     * Gets the alert start time
     * @return the alert start time
     */
    public long getStartTime() {
        return this.startTime;
    }

}
