/*
 * Picks an entity handler from the bot name and passes the matching entity list from the
 * language-understanding result to that handler's constructor. Only the verification code handler
 * also receives the dialogue. A null name, a null entity or an unrecognized name yields the
 * default handler, so callers always get a non-null handler.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.entity;

import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.util.Logger;

public class EntityHandlerFactory {

    private EntityHandlerFactory() {
    }

    /**
     * Create IEntityCandidate Handler by dialogue's entity
     *
     * @param botName name of robot
     * @param dialogue  used by the verification code candidate when no supplier is given
     * @param entity nlu result
     * @return handler
     */
    public static IEntityCandidateHandler createHandler(String botName, DialogText.Dialogue dialogue, Entity entity) {
        // This check must come before the switch, because switching on a null string throws a
        // NullPointerException; the dialogue is not checked and may still be null.
        if (botName == null || entity == null) {
            Logger.logDebug("EntityHandlerFactory", "getAllEmoticonPageList context is null");
            return new DefaultEntityHandler();
        }

        // Names are matched exactly and case-sensitively, so for example "getapps" falls through
        // to the default handler.
        switch (botName) {
            case "getVerificationCodes":
                return new VerificationCodeEntityHandler(dialogue,
                        entity.getVerificationCodes());
            case "getMovies":
                return new MovieEntityHandler(entity.getMovies());
            case "getLocations":
                return new LocationEntityHandler(entity.getLocations());
            case "getFlightNos":
                return new FlightNoEntityHandler(entity.getFlightNos());
            case "getCates":
                return new CateEntityHandler(entity.getCates());
            case "getApps":
                return new AppEntityHandler(entity.getApps());
            default:
                break;
        }
        return new DefaultEntityHandler();
    }
}
