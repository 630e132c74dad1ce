/*
 * Bundles a person's record from three parts, contact, pregnancy signs and condition history, each
 * held as a separate object.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * //个人信息JSON
 及妊娠体征信息妊娠史接口
 //妊娠体征信息json
 *
 * 备注：其中　我们身高默认显示　160，体重默认显示　50
 * condition:user_id:pregnant_history:private_dease:famil_dease:
 * pregnant:{ "bmi":"22","ingravidation_type":"1","pregnant_count":"1","delivery_count":"0",
 * "diabetes75g0h"":2。1mol/,"diabetes75g1h":2.1mol/","diabetes75g2h"":2。1mol/",""diabetes75gweek":2。1mol/"},
 *contact:account_name:subbank:phone
 */
public class RecordInfomationBean extends BaseBean {
    /**
     * Each part is null until its setter runs, and the getters return the stored object itself, so
     * edits made through a getter change this record. Callers must check for null before reading
     * nested fields.
     */
    private RecordInformationContactBean contact;
    private RecordInFormationPregnantBean pregnant;
    private RecordInfomationConditionBean condition;

    public RecordInformationContactBean getContact() {
        return contact;
    }

    public void setContact(RecordInformationContactBean contact) {
        this.contact = contact;
    }

    public RecordInFormationPregnantBean getPregnant() {
        return pregnant;
    }

    public void setPregnant(RecordInFormationPregnantBean pregnant) {
        this.pregnant = pregnant;
    }

    public RecordInfomationConditionBean getCondition() {
        return condition;
    }

    public void setCondition(RecordInfomationConditionBean condition) {
        this.condition = condition;
    }
}
