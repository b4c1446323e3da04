/*
 * Wraps a list of CardGraphic values in a JsonResponse with one accessor pair.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.vo.CardGraphic;

import java.util.List;

public class RetrieveAllGraphicsResponseWs extends JsonResponse {
    /**
     * Has no access modifier, so classes in the same package can read or replace it directly
     * without going through the setter.
     */
    List<CardGraphic> graphics;

    public List<CardGraphic> getGraphics() {
        return graphics;
    }

    public void setGraphics(List<CardGraphic> graphics) {
        this.graphics = graphics;
    }

    @Override
    public String toString() {
        return "RetrieveAllGraphicsResponseWs{" +
                "graphics=" + graphics +
                '}';
    }
}
