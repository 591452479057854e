package com.huawei.inputmethod.intelligent.model.candidate.nlu;

import com.huawei.inputmethod.intelligent.model.out.nlu.entity.CoreLocation;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.NormalTime;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.TimeEntity;

/**
 * Nlu parser tool, for reading properties from NLU location and time entities.
 */
public class NluParser
{

    /**
     * private ctor
     */
    private NluParser()
    {

    }

    /**
     * get location district value
     * @param locationEntity LocationEntity
     * @return district value
     */
    public static String getDistrictName(LocationEntity locationEntity)
    {
        CoreLocation coreLocation = getCoreLocation(locationEntity);
        if (coreLocation != null)
        {
            CoreLocation.CoreLocationInfo district = coreLocation.getDistrict();
            if (district != null)
            {
                return district.getValue();
            }
        }
        // Null when the entity, its core location or the district is missing.
        return null;
    }

    /**
     * get value of a location info
     * @param info location info
     * @return value
     */
    public static String getInfoValue(CoreLocation.CoreLocationInfo info)
    {
        if (info == null)
        {
            return null;
        }
        return info.getValue();
    }

    /**
     * get start section
     * @param time TimeEntity
     * @return start section
     */
    public static String getStartSection(TimeEntity time)
    {
        // Missing entity, time or start all yield an empty string, not null.
        if (time == null)
            {return "";}

        NormalTime normalTime = time.getNormalTime();
        if (normalTime == null)
            {return "";}

        NormalTime.NormalTimeInfo start = normalTime.getStart();
        return start == null ? "" : start.getSection();
    }

    /**
     * get start time stamp
     * @param time TimeEntity
     * @return time stamp
     */
    public static long getStartTimeMillis(TimeEntity time)
    {
        // Without a start time the current time is used, so the result is never zero from a
        // missing value.
        return getStartTimestampOr(time, System.currentTimeMillis());
    }

    /**
     * get original text
     * @param time TimeEntity
     * @return original text
     */
    public static String getOriginalText(TimeEntity time)
    {
        String oriText = "";
        if (time != null)
        {
            // The entity's text is returned as it is, which may itself be null.
            oriText = time.getOriText();
        }
        return oriText;
    }

    private static CoreLocation getCoreLocation(LocationEntity locationEntity)
    {
        return locationEntity == null ? null : locationEntity.getCoreLocation();
    }

    /**
     * get start timestamp
     * @param time TimeEntity
     * @param def default stamp
     * @return start timestamp
     */
    public static long getStartTimestampOr(TimeEntity time, long def)
    {
        if (time == null)
            {return def;}

        NormalTime normalTime = time.getNormalTime();
        if (normalTime == null)
            {return def;}

        NormalTime.NormalTimeInfo start = normalTime.getStart();
        // def is returned on any missing level, e.g. passing 0 makes absence detectable by the
        // caller.
        return start == null ? def : start.getTimestamp();
    }

    /**
     * get location name
     * @param locationEntity location entity
     * @return location name
     */
    public static String getLocationName(LocationEntity locationEntity)
    {
        CoreLocation coreLocation = getCoreLocation(locationEntity);
        if (coreLocation == null)
            {return null;}

        CoreLocation.CoreLocationInfo info = coreLocation.getLocation();
        if (info == null)
            {return null;}
        else
        {
            return info.getValue();
        }
    }

    /**
     * get end timestamp
     * @param time TimeEntity
     * @return end timestamp
     */
    public static long getEndTimestamp(TimeEntity time)
    {
        // A missing end yields 0 rather than the current time, unlike getStartTimeMillis.
        if (time == null)
            {return 0;}

        NormalTime normalTime = time.getNormalTime();
        if (normalTime == null)
            {return 0;}

        NormalTime.NormalTimeInfo end = normalTime.getEnd();
        return end == null ? 0 : end.getTimestamp();
    }
}
