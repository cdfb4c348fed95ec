/*
 * Runs once per request in front of the servlet chain, applying a rate limit and, when configured,
 * JWT authentication before the request moves on. Paths that look like login or static resources
 * skip both checks. An EIRException from either check, or any other exception, including ones
 * thrown further down the chain, is turned into a JSON body carrying an error code and message
 * instead of propagating. A successful authentication stores the user in the SecurityContextHolder
 * and passes a request wrapper downstream in place of the original request.
 */
package com.vallator.eir.ntra.security;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.TPSManager;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.ntra.models.UserModel;
import com.vallator.eir.ntra.services.UserAuthenticationService;
import com.vallator.eir.ntra.wrappers.HttpRequestWrapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

public class JwtAuthenticationFilter extends OncePerRequestFilter {

	@Autowired
	private JwtTokenUtil jwtTokenUtil;
	@Autowired
	private UserAuthenticationService authenticationService;
	@Autowired
	private TPSManager tpsManager;

	@Autowired
	private PropertiesCache propertiesCache;
	@Autowired
	MessagesCache messagesCache;

	@Override
	protected void doFilterInternal(HttpServletRequest req, HttpServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		try {

			EIRLogger.info("Internal Request Filtering Started");
			EIRLogger.debug("Internal Request Filtering Started " + req.getServletPath());

			// Check if the path requires internal authorization
			boolean reuiredInternalAuthorization = !(req.getServletPath().contains("/Login")
					|| req.getServletPath().contains("png") || req.getServletPath().contains("css")
					|| req.getServletPath().contains("Text"));

			// If authorization check TPS
			if (reuiredInternalAuthorization) {
				// Matching is by substring on the servlet path, so any path containing "/Login",
				// "png", "css" or "Text", such as "/img/logo.png", skips both this rate check and
				// authentication.
				doTPSFilter(req, res);
			}

			// Check if authentication is required
			int requiredAuthentication = Integer.parseInt((String) ((Map) propertiesCache.getGeneral()
					.get("configurations")).get("requiredAuthentication"));
			// If authentication is required, authenticate the request before passing it on
			if (requiredAuthentication == 1 && reuiredInternalAuthorization) {
				// Only a requiredAuthentication value of exactly 1 reaches here; a missing or
				// non-numeric value fails to parse above and ends in the generic catch as
				// UNKNOWN_ERROR. The wrapper returned by doAuthenticationFilter replaces the
				// original request downstream.
				chain.doFilter(doAuthenticationFilter(req, res, chain), res);
				// Returning here skips the finished log lines, which are written only on the
				// unauthenticated path.
				return;
			} else {
				chain.doFilter(req, res); // otherwise process next filter
			}

			EIRLogger.debug("Internal Request Filtering Finished");
			EIRLogger.info("Internal Request Filtering Finished");

		} catch (EIRException ex) {
			// Rejecting request, responding with the error code and its message
			EIRLogger.debugError(" Exception thrown with error code" + ex.getErrorCode().toString());
			EIRLogger.info(" Exception thrown with error code" + ex.getErrorCode().toString());
			EIRLogger.error(" Exception thrown with error code" + ex.getErrorCode().toString(), ex);
			handleRejectionResponse(res, ex.getErrorCode());
		} catch (Exception ex) {
			EIRLogger.info("Unknown Error occured");
			EIRLogger.error("Unkown Error occured", ex);
			handleRejectionResponse(res, ErrorCodes.ERROR.UNKNOWN_ERROR);
		}

	}

	/**
	 * Reads the token from the request body through a wrapper and derives the username from it.
	 * When no authentication is yet in the security context, it loads the user, validates the
	 * token against that user and requires it to be the token cached for that user. Every failure
	 * becomes NOT_AUTHORIZED. If the context already holds an authentication, those checks are
	 * skipped and the wrapper is returned after only the token parsing.
	 */
	protected HttpRequestWrapper doAuthenticationFilter(HttpServletRequest req, HttpServletResponse res,
			FilterChain chain) throws IOException, ServletException, EIRException {
		EIRLogger.debug("Start authenticate user");
		String username = null;
		HttpRequestWrapper requestWrapper = new HttpRequestWrapper(req);
		String authToken = jwtTokenUtil.getTokenFromBody(requestWrapper);

		if (authToken != null) {
			try {
				EIRLogger.debug("extracting data from token");
				HashMap<String, Object> tokendata = jwtTokenUtil.extractDataFromToken(authToken);
				username = tokendata.get("USERNAME").toString();
				EIRLogger.debug("user name: " + username);
			} catch (EIRException e) {
				EIRLogger.debug("token not valid");
				// The original exception's code is discarded, so every token parsing failure
				// reports the same NOT_AUTHORIZED code.
				throw new EIRException(ErrorCodes.ERROR.NOT_AUTHORIZED);
			}

			if (username != null && SecurityContextHolder.getContext().getAuthentication() == null) {
				EIRLogger.debug("getting user details");
				UserModel userModel = this.authenticationService.loadUserByUsername(username);

				if (userModel != null) {
					EIRLogger.debug("user : " + userModel.getUsername());
				}

				EIRLogger.debug("starting validateToken ");

				if (userModel == null || !jwtTokenUtil.validateToken(authToken, username, userModel)) {
					EIRLogger.debug("token not valid ");
					throw new EIRException(ErrorCodes.ERROR.NOT_AUTHORIZED);
				} else {
					EIRLogger.debug("token is valid");
				}

				// A token that is valid for the user is still refused unless it matches the one
				// the authentication service holds for that username.
				if (!this.authenticationService.isCachedToken(username, authToken)) {
					EIRLogger.debug("token is not cached");
					throw new EIRException(ErrorCodes.ERROR.NOT_AUTHORIZED);
				}

				// The three-argument constructor marks the token authenticated; it carries the
				// user model as principal with no credentials or authorities.
				UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(userModel,
						null, null);
				authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(requestWrapper));
				EIRLogger.info("authenticated user " + username + ", setting security context");
				SecurityContextHolder.getContext().setAuthentication(authentication);
			}
			return requestWrapper;
		} else {
			EIRLogger.debug("no token found");
			throw new EIRException(ErrorCodes.ERROR.NOT_AUTHORIZED);

		}

	}

	/**
	 * Counts each non-exempt request toward the current TPS counter and the totalRequests total,
	 * then rejects it with REQUEST_MAX_LIMIT_REACHED when the counter is above maxRequestPerSec.
	 * The counter is incremented before the comparison, so with a limit of 100 the request that
	 * raises it to 101 is the first one refused. Rejected requests are not subtracted back.
	 */
	protected void doTPSFilter(HttpServletRequest request, HttpServletResponse response) throws EIRException {

		EIRLogger.info("TPS Filter Request Started");
		EIRLogger.debug("TPS Filter Request Started");
		EIRLogger.debug("Current TPSCount = " + tpsManager.getTPSCount().toString());

		tpsManager.getTPSCount().getAndIncrement(); // tps counter +1
		EIRLogger.debug("Current TPSCount = " + tpsManager.getTPSCount().toString());

		// The totalRequests counter must already exist in the map, since it is fetched without a
		// default; it grows for rejected requests too.
		tpsManager.getTransactionSuccessFailCount().get("totalRequests")
				.getAndIncrement(); // totalRequests counter +1

		int maxRequestPerSec = Integer.parseInt((String) ((Map) propertiesCache.getGeneral().get("configurations"))
				.get("maxRequestPerSec"));

		// If Current Request per Second exceeds the max number of requests per second
		// allowed, throw an exception to
		// handle that and reject this request.

		if (tpsManager.getTPSCount().get() > maxRequestPerSec) {

			EIRLogger.info("Exceeded max number of requests allowed per second, Rejecting Request ["
					+ EIRUtil.httpServletRequestToString(request) + "]");
			EIRLogger.debug("Exceeded max number of requests allowed per second, Rejecting Request ["
					+ EIRUtil.httpServletRequestToString(request) + "]");

			// The rejectedRequests counter is created on the first rejection; putIfAbsent leaves
			// an existing counter untouched.
			tpsManager.getTransactionSuccessFailCount()
					.putIfAbsent("rejectedRequests", new AtomicInteger(0)); // rejectedRequests counter init

			tpsManager.getTransactionSuccessFailCount()
					.get("rejectedRequests").getAndIncrement();

			throw new EIRException(ErrorCodes.ERROR.REQUEST_MAX_LIMIT_REACHED);

		}
		EIRLogger.info("Request accepted");
		EIRLogger.debug("Request accepted");

	}

	// Handling request rejection, forwarding response to customer.
	private void handleRejectionResponse(HttpServletResponse response, Integer errorCode) {

		EIRLogger.info("Handle request rejection");

		try {

			// Builds a BaseResponse holding the error code as a string and the message looked up
			// for that code, serialises it to JSON and writes it as UTF-8; the HTTP status code is
			// not changed here.
			ObjectMapper mapper = new ObjectMapper();

			BaseResponse<String> baseResponse = new BaseResponse<String>();
			baseResponse.setStatusCode(errorCode.toString());
			baseResponse.setStatusDescription(messagesCache.getErrorMsg(errorCode));

			String jsonInString = mapper.writeValueAsString(baseResponse);

			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.print(jsonInString);
			out.flush();
			EIRLogger.info("Rejected request handled successfully");

		} catch (IOException ex) {
			// A failure while serialising or writing is only logged, and no further attempt is
			// made to answer the client.
			EIRLogger.info("Unknown Error occured in handling rejection response");
			EIRLogger.error("Unknown Error occured in handling rejection response", ex);
		}

	}

}
