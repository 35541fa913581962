/*
 * Result observer built by fetchContributors. On success it parses the result's "contributors"
 * string into section.contributors, then passes the result on to the wrapped observer. Failures
 * are only passed on. When the wrapped observer is null, nothing is passed on.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

class Section$4 implements Flap$JSONResultObserver {

    final Section section;

    final Flap$JSONResultObserver observer;

    Section$4(Section section, Flap$JSONResultObserver observer) {
        this.section = section;
        this.observer = observer;
    }

    @Override
    public void notifySuccess(FLObject result) {
        String contributorDataStr = result.getString("contributors");
        section.contributors = JsonSerializationWrapper.listFromJsonString(contributorDataStr, new Section$4$1(this));
        if (observer != null) {
            observer.notifySuccess(result);
        }
    }

    @Override
    public void notifyFailure(String errorMessage) {
        if (observer != null) {
            observer.notifyFailure(errorMessage);
        }
    }
}
