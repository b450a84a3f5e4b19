package com.adventnet.sym.adsm.common.server.layout;

import com.adventnet.sym.adsm.common.server.layout.component.IComponent;

import org.json.JSONObject;

/**
 * A field of a layout form: its component, which holds the values, the action it performs, and
 * the directory attribute it sets with the value it sets.
 */
public class FcLayoutField implements Cloneable
{
	private final Long fieldId;
	private final Long componentId;
	private final IComponent iComponent;
	private Long actionId;
	private boolean isTemplateData;
	private String ldapName;
	private String attribValue;

	/** The field as FcLayoutFields describes it, with the values of the JSON (IComponent.init). */
	public FcLayoutField(Long fieldId, JSONObject value) throws Exception
	{
		JSONObject details = new JSONObject(FcLayoutViewHandler.getFieldDetails(fieldId));
		this.fieldId = fieldId;
		this.componentId = details.getLong("defaultComponentId");
		this.actionId = details.getLong("actionId");
		this.ldapName = details.getString("ldapName");
		this.iComponent = (IComponent) Class.forName(FcDefaultLayout.getInstance().getDataProviderClass(componentId)).getDeclaredConstructor().newInstance();
		init(value);
	}

	private FcLayoutField(FcLayoutField other) throws Exception
	{
		fieldId = other.fieldId;
		componentId = other.componentId;
		actionId = other.actionId;
		isTemplateData = other.isTemplateData;
		ldapName = other.ldapName;
		attribValue = other.attribValue;
		iComponent = other.iComponent.getClass().getDeclaredConstructor().newInstance();
		iComponent.init(other.iComponent.serializeToJSONObject());
	}

	public void init(JSONObject json)
	{
		iComponent.init(json);
		isTemplateData = json.optBoolean("isTemplateData", isTemplateData);
	}

	/** The component's JSON with fieldId, componentId, actionId and isTemplateData. */
	public JSONObject serializeToJsonObject()
	{
		return iComponent.serializeToJSONObject().put("fieldId", fieldId).put("componentId", componentId).put("actionId", actionId)
			.put("isTemplateData", isTemplateData);
	}

	@Override
	public FcLayoutField clone()
	{
		try
		{
			return new FcLayoutField(this);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean isConditionSatisfied(JSONObject ruleField, Integer matchCriteriaId)
	{
		return iComponent.isConditionSatisfied(ruleField, matchCriteriaId);
	}

	public Long getFieldId()
	{
		return fieldId;
	}

	public Long getComponentId()
	{
		return componentId;
	}

	public IComponent getIComponent()
	{
		return iComponent;
	}

	public Long getActionId()
	{
		return actionId;
	}

	public void setActionId(Long actionId)
	{
		this.actionId = actionId;
	}

	/** Marks the value as a template's (or a rule's) rather than the user's. */
	public void setIsTemplateData(boolean isTemplateData)
	{
		this.isTemplateData = isTemplateData;
	}

	public String getLdapName()
	{
		return ldapName;
	}

	public void setLdapName(String ldapName)
	{
		this.ldapName = ldapName;
	}

	public String getAttribValue()
	{
		return attribValue;
	}

	public void setAttribValue(String attribValue)
	{
		this.attribValue = attribValue;
	}
}
