package com.melnotia.maimai.events;

/**
 * Posted after the user joined, left, enrolled in or cancelled an enrolment of a party activity;
 * the party lists reload on it to show the new state.
 */
public class RecommendJoinEvent {
}
