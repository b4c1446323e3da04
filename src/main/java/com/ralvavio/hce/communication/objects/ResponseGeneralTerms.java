/*
 * Reply listing the general-terms documents, each a Term with a title and a PDF URL.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.Term;

import java.util.List;

public class ResponseGeneralTerms extends JsonResponse {

    private List<Term> terms;

    public List<Term> getTerms() {
        return terms;
    }
}
