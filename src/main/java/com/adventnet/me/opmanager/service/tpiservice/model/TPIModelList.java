package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;

/** A list of query models (criteria or joins). */
public class TPIModelList<T> extends ArrayList<T> {
}
