/*
 * Plain holder tying a moment id to its list of choice entities and a choice index; the
 * constructor stores all three as given, with no checks.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.choice;

import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ChoiceEntity;

import java.util.List;

public class ChoiceSelection {
    public String momentId;
    public List<ChoiceEntity> choices;
    public int choiceIndex;

    public ChoiceSelection(String momentId, List<ChoiceEntity> choices, int choiceIndex) {
        this.momentId = momentId;
        this.choices = choices;
        this.choiceIndex = choiceIndex;
    }
}
