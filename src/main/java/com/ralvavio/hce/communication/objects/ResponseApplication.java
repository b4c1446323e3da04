/*
 * Extends JsonResponse so it can be passed to sendRequest as the reply type.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.FormElement;

import java.util.List;

/**
 * The credit application form, element by element.
 */
public class ResponseApplication extends JsonResponse {

    private List<FormElement> formElementList;

    /**
     * Returns the stored list itself, so any change made through it shows in this reply.
     */
    public List<FormElement> getFormElementList() {
        return formElementList;
    }
}
